/*
 * Sends an HTTP request through HttpHelper and turns the JSON reply into a ResponseBean. request()
 * serializes a data object with Gson, flattens it to a string map with JsonUtil.toMap, and hands
 * it to requestAndParse with postParam false and encrypt true. requestAndParse returns null for an
 * empty reply and a bean with code "1" when HttpHelper throws NetErrorException. Otherwise the
 * bean's code, msg and data come from the reply's "code", "msg" and "data" fields. A reply without
 * "code" is treated as code "0", with RespType NO_CODE and the whole body parsed into clazz.
 */
package com.ixneren.readerapi.network;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iwanvi.common.network.HttpHelper;
import com.iwanvi.common.network.NetErrorException;
import com.iwanvi.common.utils.JsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 网络接口请求处理
 * @see ResponseBean
 */
public class NetworkApi {

    /**
     * Tag for every LogUtil call in this class.
     */
    private static final String logTag = NetworkApi.class.getSimpleName();

    /**
     * 发送请求并解析返回数据
     *
     * @param url       url
     * @param params    参数
     * @param clazz     解析返回类型
     * @return          ResponseBean，返回内容为空时为null
     */
    public static ResponseBean requestAndParse(String url, Map<String, String> params, boolean postParam, boolean encrypt, Class<?> clazz) {
        try {
            //发送请求
            String strJson = HttpHelper.request(url, params, postParam, encrypt);
            LogUtil.log(logTag, " 返回参数 strJson = " + strJson + " url = " + url);
            // An empty reply gives null rather than a bean, so callers must null-check the result
            // before reading it.
            if (TextUtils.isEmpty(strJson)) {
                return null;
            }
            //解析
            ResponseBean result = new ResponseBean();
            try {
                // A body that is not a JSON object throws JSONException, caught below.
                JSONObject jsonObject = new JSONObject(strJson);
                if (jsonObject != null && jsonObject.has("code")) {
                    String code = "0";
                    // The code is compared as a string; optString turns a numeric 0 into "0", so
                    // {"code":0} and {"code":"0"} both take this branch.
                    if (code.equals(jsonObject.optString("code"))) {
                        result.setCode(jsonObject.optString("code"));
                        result.setMsg(jsonObject.optString("msg"));
                        result.setRespType(ResponseBean.RespType.NORMAL);
                        // optJSONObject gives null when "data" is missing or is not an object (for
                        // example an array), so data stays unset.
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            result.setData(JsonUtil.fromJson(dataObj.toString(), clazz));
                        }
                    } else {
                        //考虑非0情况
                        result.setCode(jsonObject.optString("code"));
                        result.setMsg(jsonObject.optString("msg"));
                        result.setRespType(ResponseBean.RespType.NORMAL);
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            result.setData(JsonUtil.fromJson(dataObj.toString(), clazz));
                        }
                    }
                } else {
                    //没有Code的情况
                    result.setCode("0");
                    result.setMsg("当前业务没有Code");
                    result.setRespType(ResponseBean.RespType.NO_CODE);
                    // The whole body is parsed, since there is no "data" wrapper to unwrap.
                    result.setData(JsonUtil.fromJson(strJson, clazz));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns whatever fields were set before the parse failed; with a non-object body
                // that is an empty bean.
                return result;
            }
            return result;
        } catch (NetErrorException e) {
            LogUtil.log(logTag, " 网络异常 ");
            e.printStackTrace();
            // Code "1" is not "0", so NetworkManager reports this as an error to the callback.
            return new ResponseBean("1", "网络请求异常");
        }
    }

    public static ResponseBean request(String url, Object data, Class<?> clazz) {
        // With null data, null params are passed straight through to HttpHelper.
        Map<String, String> params = null;
        boolean encrypt = true;
        if (data != null) {
            params = toParamMap(data);
        }
        return requestAndParse(url, params, false, encrypt, clazz);
    }

    /**
     * Round-trips the object through Gson JSON so JsonUtil.toMap can flatten it into string
     * key/value pairs, logging the JSON on the way.
     */
    private static Map<String, String> toParamMap(Object data) {
        Gson gson = new Gson();
        String reqJson = gson.toJson(data);
        LogUtil.log(logTag, " 请求参数 reqJson = " + reqJson);
        return JsonUtil.toMap(reqJson);
    }

}
