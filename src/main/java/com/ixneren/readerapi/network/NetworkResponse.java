/*
 * Pairs a ResponseBean with its request, taking the cache key and dialog from the request.
 */
package com.ixneren.readerapi.network;

import com.iwanvi.common.dialog.LoadingDialog;

public class NetworkResponse<T> {
    private NetworkRequest request;
    private ResponseBean responseBean;

    public NetworkResponse(NetworkRequest request) {
        this.request = request;
    }

    public NetworkResponse setResponseBean(ResponseBean responseBean) {
        this.responseBean = responseBean;
        return this;
    }

    public String getCacheKey() {
        return request.getCacheKey();
    }

    public LoadingDialog getDialog() {
        return request.getDialog();
    }

    /**
     * A null bean reads as code "1", so it goes to onError.
     */
    public String getCode() { return responseBean != null ? responseBean.getCode() : "1"; }

    /**
     * Unchecked cast: the data must really be of type T.
     */
    public T getData() { return responseBean != null ? (T) responseBean.getData() : null; }

    public String getMsg() { return responseBean != null ? responseBean.getMsg() : null; }

}
