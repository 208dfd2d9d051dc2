package com.ixneren.readerapi.network;

import android.text.TextUtils;

import com.ixneren.readerapi.utils.Md5Utils;
import com.ixneren.readerapi.network.url.Cache;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.google.gson.Gson;
import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.network.CommonParams;

public final class RequestInfo {
    private WebParamaters params;
    // 为空时使用WebParamaters中的缓存设置
    private Cache cacheMode;
    private String urlSuffix;

    private String zwscRootUrl = CommUrlManager.getZwscCreadRootUrl();

    public RequestInfo(WebParamaters params) {
        this.params = params;
    }

    public String getMethodName() {
        return params.getMethodName();
    }

    public String getReqUrl() {
        return params.getReqUrl();
    }

    /**
     * An override other than USE_CACHE turns caching off.
     */
    public boolean useCache() {
        if (null == cacheMode) {
            return params.useCache();
        } else {
            return cacheMode == Cache.USE_CACHE ? true : false;
        }
    }

    /**
     * The key is the method name, plus the path, plus the Gson JSON of key, then passed to
     * Md5Utils.encode. For example, GET_TASK_MENU with a null key encodes
     * "getTaskMenu/task/menu". Equal params give equal keys.
     */
    public String buildCacheKey(Object key) {
        //同步线程
        synchronized (RequestInfo.class) {
            StringBuffer sb = new StringBuffer();
            sb.append(getMethodName());
            sb.append(getReqUrl());
            if (null != key) {
                Gson gson = new Gson();
                sb.append(gson.toJson(key));
            }
            return Md5Utils.encode(sb.toString());
        }
    }

    public String getCacheKey() {
        return buildCacheKey(null);
    }

    /**
     * The root URL plus path get the common params; a non-empty urlSuffix is appended as is.
     */
    public String getFullUrl() {
        return CommonParams.appendCommonParams(zwscRootUrl + getReqUrl()) + (TextUtils.isEmpty(urlSuffix) ? "" : urlSuffix);
    }

}
