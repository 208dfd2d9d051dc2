/*
 * Caches the query string of per-user parameters in a volatile field. appendCommonParams builds it
 * on first use, reset clears it so the next call rebuilds it, and refresh rebuilds it at once. A
 * signed-out user (uid 0 or less) gives an empty query, and URLs then pass through unchanged.
 */
package com.iwanvi.common.network;

import com.ixneren.readerapi.account.AccountManager;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters every request carries: the current user (uid and idSign from AccountManager). They
 * are built once and kept until reset; AccountManager resets and refreshes them whenever the
 * account changes.
 */
public class CommonParams {

    private static volatile String cachedQuery;

    /**
     * The url with the common parameters added to its query string.
     */
    public static String appendCommonParams(String url) {
        // Read once into a local, so a reset on another thread between the check and the use can't
        // make it null; two threads may both build it, which only repeats the same work.
        String query = cachedQuery;
        if (query == null) {
            query = build();
            cachedQuery = query;
        }
        if (query.length() == 0) {
            return url;
        }
        // Joins with & when the URL already has a query: ".../detail?bookId=7" becomes
        // ".../detail?bookId=7&uid=...", while a URL without ? gets "?uid=...".
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /**
     * Drops the kept parameters.
     */
    public static void reset() {
        cachedQuery = null;
    }

    /**
     * Builds the parameters again from the current account.
     */
    public static void refresh() {
        cachedQuery = build();
    }

    private static String build() {
        Map<String, String> params = new LinkedHashMap<>();
        AccountManager accountManager = AccountManager.getInstance();
        int uid = accountManager.getUid();
        if (uid > 0) {
            params.put("uid", String.valueOf(uid));
            String idSign = accountManager.getIdSign();
            // idSign is sent only together with a positive uid, and left out when it is null.
            if (idSign != null) {
                params.put("idSign", idSign);
            }
        }
        try {
            return HttpHelper.buildQuery(params);
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
