/*
 * Builds the full addresses of server calls and images from the common root address. Most request
 * addresses go through build, which puts the root before the path and lets CommonParams append the
 * shared query parameters. withQuery then adds a call's own parameters after them, using '&' or
 * '?' depending on whether a query already exists. The image and page helpers leave full addresses
 * untouched, and the VIP helper yields an in-app bridge address instead of a server one.
 * DeviceInfo wraps the installed package name read from the application context.
 */
package com.ixneren.readerapi.network;

import android.net.Uri;

import com.iwanvi.common.CommonApp;
import com.iwanvi.common.bridge.BridgeRouter;
import com.iwanvi.common.bridge.config.VipBridge;
import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.network.CommonParams;

/**
 * Addresses of the server calls made outside NetworkManager. Each carries the common params.
 */
public class UrlManager {

    /**
     * The common parameters are appended to the whole address, so anything added afterwards must
     * check for an existing '?', as withQuery does.
     */
    private static String build(String path) {
        return CommonParams.appendCommonParams(CommUrlManager.getZwscCreadRootUrl() + path);
    }

    /**
     * Quick register: makes a new user. Reply {"code":"0","userInfo":{"name","password","id","idSign"}}.
     */
    public static String getFastRegister() {
        return build("/user/fastRegister");
    }

    /**
     * The current user (uid and idSign in the common params). Reply
     * {"error_code":"0","data":{"vipFlag":int,"user":{"id":int,"nickName","logo","level":int,"idSign"}}}.
     */
    public static String getAccountInfo() {
        return build("/user/accountInfo");
    }

    /**
     * An image path of the server as a full address; full addresses stay as they are.
     */
    public static String getImg(String path) {
        // Anything starting with "http" (https included) counts as a full address and is returned
        // untouched; null passes through as null.
        if (path == null || path.startsWith("http")) {
            return path;
        }
        // The slash is added only when it is missing: "img/a.jpg" and "/img/a.jpg" both become
        // root + "/img/a.jpg".
        return CommUrlManager.getZwscCreadRootUrl() + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * A book's cover as a full address: the given cover path, or else the server's cover of the
     * book (/img/cover/ID.jpg, as the seed names covers).
     */
    public static String getBookCoverImg(String cover, String bookId) {
        // A null or empty cover falls back to the book's own path. For example, book m1 gives
        // "/img/cover/m1.jpg", which getImg then prefixes with the root.
        return getImg(cover == null || cover.isEmpty() ? "/img/cover/" + bookId + ".jpg" : cover);
    }

    /**
     * A page path of the server as a full address with the common params; full addresses and
     * bridge URLs stay as they are.
     */
    public static String getFullWebUrl(String url) {
        // Checking for "://" rather than "http" also lets addresses in the app's own bridge scheme
        // through unchanged; null and empty strings are returned as given.
        if (url == null || url.length() == 0 || url.contains("://")) {
            return url;
        }
        // Relative paths get a leading slash and the common parameters, so "h5/x" and "/h5/x" give
        // the same address.
        return build((url.startsWith("/") ? "" : "/") + url);
    }

    /**
     * The web page of a book.
     */
    public static String getBookDetailUrl(String bookId) {
        return CommUrlManager.getBookDetailUrl(bookId, null);
    }

    /**
     * The web page of the book store.
     */
    public static String getBookStoreUrl() {
        return build("/h5/bookstore");
    }

    /**
     * The sign-in paths (action: month, sign, reservation, retroactive) with extra query
     * parameters or null. Reply {"error_code":"0","error_msg","data":{SignInData}}.
     */
    public static String getSignInUrl(String action, String query) {
        String url = build("/v585/sign/" + action);
        // The extra query goes after the common parameters with the right separator; a null query
        // leaves the address as built.
        return query == null ? url : url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /**
     * The ads of the given positions (4 = notices, 2 = shelf pop-up). Reply
     * {"code":"0","data":{"ads":[AdBean]}}.
     */
    public static String getAdsUrl(String types) {
        String url = build("/v585/ad/list");
        // types is appended without encoding, so it must already be valid query text.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "types=" + types;
    }

    /**
     * A book's volumes and chapter list. Reply (ApiResponseParser.parseVolumeList)
     * {"code":0,"bookId","count","ntime","volumes":[{"vd","vn","chapters":[{"id","n"}]}]}.
     */
    public static String getVolumeListUrl(String bookId) {
        return withQuery(build("/book/volumes"), "bookId=" + bookId);
    }

    /**
     * One chapter's text. Reply {"error_code":"0","data":{"bookName","author","coverUrl","chapterId",
     * "chapterName","price","content"}}; "content" is absent when the user has not bought the chapter.
     */
    public static String getChapterUrl(String bookId, String chapterId) {
        return withQuery(build("/book/chapter"), "bookId=" + bookId + "&chapterId=" + chapterId);
    }

    /**
     * The user's auto-buy flag for a book. Reply {"error_code":"0","autobuy":0|1}.
     */
    public static String getAutoBuyUrl(String bookId) {
        return withQuery(build("/book/autoBuy"), "bookId=" + bookId);
    }

    /**
     * Sets the user's auto-buy flag for a book. Reply {"error_code":"0"}.
     */
    public static String getSetAutoBuyUrl(String bookId, boolean autoBuy) {
        return withQuery(build("/book/setAutoBuy"), "bookId=" + bookId + "&autobuy=" + (autoBuy ? 1 : 0));
    }

    /**
     * New-chapter counts of shelf books (ids and their update times, comma-separated, in the same
     * order). Reply (ApiResponseParser.parseSyncBooks)
     * {"code":"0","books":[{"bid","vipFlag":int,"copyRightTime","ntime","newCount":int}]}.
     */
    public static String getSyncBooksUrl(String bids, String ntimes) {
        try {
            // Both lists are URL-encoded, which turns their commas into %2C. The two lists must
            // name the same books in the same order for each id to pair with its time.
            return withQuery(build("/book/sync"), "bids=" + java.net.URLEncoder.encode(bids, "UTF-8")
                    + "&ntimes=" + java.net.URLEncoder.encode(ntimes, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only turns the checked
            // exception into an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /** The books of a new reader's shelf (AccountApi.fetchPresetShelf). */
    public static String getPresetShelfUrl() {
        return build("/book/presetShelf");
    }

    /**
     * The exit promotion. Reply (ApiResponseParser.parseExitAlert)
     * {"error_code":"0","data":{"title","content","contentUrl","okTxt","okUrl","type"}}.
     */
    public static String getExitAlertUrl() {
        return build("/user/exitAlert");
    }

    /** The user's reading summary (ApiResponseParser.parseReadSummary). */
    public static String getReadSummaryUrl() {
        return build("/user/readSummary");
    }

    private static String withQuery(String url, String query) {
        // If build returned ".../book/volumes?a=1", this adds "&bookId=m1". Without a '?', the
        // query starts with "?" instead.
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /**
     * The VIP screen opened to sign a missed day again after becoming VIP, as a bridge URL.
     */
    public static String getVipChargeRetroactiveUrl(String dateKey, String gift, String status) {
        // Each value goes through Uri.encode, so characters such as '&' or '=' inside a value
        // cannot split the query.
        return BridgeRouter.SCHEME + "://" + VipBridge.VIP + "?enterType=1&signDate=" + Uri.encode(dateKey)
                + "&signType=" + Uri.encode(status) + "&gift=" + Uri.encode(gift);
    }

    public static DeviceInfo getDeviceInfo() {
        // Reads the package name from the application context on every call and builds a new
        // DeviceInfo each time.
        return new DeviceInfo(CommonApp.getAppContext().getPackageName());
    }

    /**
     * The device the app runs on: the package it was installed as.
     */
    public static class DeviceInfo {
        /**
         * Fixed at construction; the constructor is package-private, so only code in this package
         * can create instances.
         */
        private final String pkgName;

        DeviceInfo(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getPkgName() {
            return pkgName;
        }
    }
}
