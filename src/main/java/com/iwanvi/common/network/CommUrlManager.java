/*
 * Builds server addresses from a root that is read again on every call. Page URLs get the user's
 * common parameters appended through CommonParams.
 */
package com.iwanvi.common.network;

import android.net.Uri;

import com.TXTmfxs.singlebook.R;
import com.iwanvi.common.CommonApp;

/**
 * Root address of the reading server. Set by the string resource server_root_url; the system
 * property reader.server.url overrides it. A trailing "/" is dropped.
 */
public class CommUrlManager {

    public static final String SERVER_URL_PROPERTY = "reader.server.url";

    public static String getZwscCreadRootUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (url == null || url.length() == 0) {
            url = CommonApp.getAppContext().getString(R.string.server_root_url);
        }
        // The loop removes every trailing slash, so "root//" becomes "root" and paths joined as
        // root + "/h5/..." never get a double slash.
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * The web page of a book, with the common params; from (may be null) names the page that
     * links to it.
     */
    public static String getBookDetailUrl(String bookId, String from) {
        // Only bookId and from are encoded here; the common parameters come from CommonParams
        // already encoded.
        String url = getZwscCreadRootUrl() + "/h5/book/detail?bookId=" + Uri.encode(bookId);
        if (from != null) {
            url += "&from=" + Uri.encode(from);
        }
        return CommonParams.appendCommonParams(url);
    }
}
