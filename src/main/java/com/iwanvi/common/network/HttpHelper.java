/*
 * Turns a parameter map into an encoded query with buildQuery and passes it to HttpUtils, either
 * as a GET query or as a POST form body. Any IOException, including a non-200 reply, is rethrown
 * as a NetErrorException that names the URL.
 */
package com.iwanvi.common.network;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends the request parameters to the server and returns its reply as JSON text.
 */
public class HttpHelper {

    /**
     * With postParam false the params go in the query string of a GET, otherwise as a form body
     * of a POST. encrypt asks for the params to be protected in transit; the server of this app
     * takes them in clear, so they are sent as they are.
     */
    public static String request(String url, Map<String, String> params, boolean postParam, boolean encrypt) throws NetErrorException {
        try {
            String query = buildQuery(params);
            // For POST the whole query becomes the body, and the url is used as given.
            if (postParam) {
                return HttpUtils.post(url, query);
            }
            // An empty map adds nothing, so the url is sent unchanged instead of with a trailing
            // "?".
            if (query.length() > 0) {
                url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            return HttpUtils.get(url);
        } catch (IOException e) {
            throw new NetErrorException("request failed: " + url, e);
        }
    }

    /**
     * "k1=v1&k2=v2", URL-encoded as UTF-8; null values are left out.
     */
    public static String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, and & goes only before a second
                // kept pair, so no stray separators appear; for example, {a=1, b=null, c=x y}
                // gives "a=1&c=x+y".
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "utf-8"));
                sb.append('=');
                sb.append(URLEncoder.encode(entry.getValue(), "utf-8"));
            }
        }
        return sb.toString();
    }
}
