/*
 * Holds one call's params, endpoint info, response type, callback and optional dialog, and derives
 * its URL, cache key and caching flag from RequestInfo.
 */
package com.ixneren.readerapi.network;

import android.os.Message;

import com.iwanvi.common.dialog.LoadingDialog;

public class NetworkRequest {
    private Object params = null;
    private Class<?> responseClass = null;
    private RequestInfo requestInfo;
    private ResultCallback callback;
    private LoadingDialog dialog;

    public NetworkRequest(Object params, RequestInfo requestInfo, Class<?> classOfT) {
        this.params = params;
        this.requestInfo = requestInfo;
        this.responseClass = classOfT;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    public void setDialog(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public String getUrl() {
        return requestInfo.getFullUrl();
    }

    public String getCacheKey() {
        // With null params the key covers only method name and path; otherwise the params' Gson
        // JSON is included, so different param values give different keys.
        return params == null ? requestInfo.getCacheKey() : requestInfo.buildCacheKey(params);
    }

    public boolean isCacheEnabled() {
        return requestInfo.useCache();
    }

    /**
     * Wraps this request as the message object; NetworkManager posts it with what 3 to start
     * execution.
     */
    public Message obtainMessage(int what) {
        Message msg = Message.obtain();
        msg.obj = this;
        msg.what = what;
        return msg;
    }

    public Class<?> getResponseClass() {
        return responseClass;
    }

    public Object getParams() {
        return params;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public LoadingDialog getDialog() {
        return dialog;
    }
}
