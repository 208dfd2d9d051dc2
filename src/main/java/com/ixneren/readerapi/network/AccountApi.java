/*
 * Makes account-level requests: each method builds its address with UrlManager or CommonParams,
 * fetches the reply text through get and hands it to ApiResponseParser, except the preset shelf,
 * which is read here with org.json. get turns any IOException into an ErrorMsgException with one
 * fixed network message, so callers handle a single exception type; BookApi uses get as well.
 */
package com.ixneren.readerapi.network;

import com.ixneren.readerapi.beans.Account;
import com.ixneren.readerapi.beans.BookUpdateInfo;
import com.ixneren.readerapi.beans.ExitAlertItem;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.network.CommonParams;
import com.iwanvi.common.network.ErrorMsgException;
import com.iwanvi.common.network.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Account calls to the server.
 */
public class AccountApi {

    /**
     * The current user from the server, or null when the server does not know it.
     */
    public static Account getAccountInfo() throws ErrorMsgException {
        // Passes the reply straight to the parser; network failures arrive as ErrorMsgException
        // from get.
        return ApiResponseParser.parseAccount(get(UrlManager.getAccountInfo()));
    }

    /**
     * Signs in through the callback address handed out by the login page (absolute, or a path
     * under the server root). Reply {"code":"0","userInfo":{"id":int,"name","password","nickName","headBg","level":int}};
     * null when the code is not "0".
     */
    public static Account loginByToken(String callBackUrl) throws ErrorMsgException {
        // A null or empty address fails before any request is made.
        if (callBackUrl == null || callBackUrl.length() == 0) {
            throw new ErrorMsgException("登录地址为空");
        }
        String url = callBackUrl.startsWith("http://") || callBackUrl.startsWith("https://")
                ? callBackUrl : CommUrlManager.getZwscCreadRootUrl() + callBackUrl;
        return ApiResponseParser.parseUserAccount(get(CommonParams.appendCommonParams(url)));
    }

    /**
     * The user's auto-buy flag for a book: 1 on, 0 off (2 when the server gives none).
     */
    public static int getAutoBuyFlag(String bookId) throws ErrorMsgException {
        return ApiResponseParser.parseAutoBuyStatus(get(UrlManager.getAutoBuyUrl(bookId)));
    }

    /**
     * Sets the user's auto-buy flag for a book; true when the server took it.
     */
    public static boolean setAutoBuy(String bookId, boolean autoBuy) throws ErrorMsgException {
        return ApiResponseParser.parseSuccessFlag(get(UrlManager.getSetAutoBuyUrl(bookId, autoBuy)));
    }

    /**
     * New chapters of the shelf's server books since the update time each book has (its ntime);
     * null when the shelf has none of them.
     */
    public static List<BookUpdateInfo> fetchBookUpdates(
            List<ShelfItemBook> books) throws ErrorMsgException {
        // Builds two parallel comma lists of server books only, with a null ntime as an empty
        // entry so positions still match: books A (ntime "5"), a Migu book and C (no ntime) give
        // bids "A,C" and ntimes "5,".
        StringBuilder bids = new StringBuilder();
        StringBuilder ntimes = new StringBuilder();
        for (ShelfItemBook book : books) {
            if (book.getBookType() == IBookbase.BookType.Type_IxneRen) {
                bids.append(bids.length() > 0 ? "," : "").append(book.getBookId());
                ntimes.append(ntimes.length() > 0 ? "," : "").append(book.getNtime() == null ? "" : book.getNtime());
            }
        }
        // No server book means no request is made; an empty shelf also gives null.
        if (bids.length() == 0) {
            return null;
        }
        return ApiResponseParser.parseSyncBooks(get(UrlManager.getSyncBooksUrl(bids.toString(), ntimes.toString())));
    }

    /**
     * The books the server puts on a new reader's shelf. Reply
     * {"code":"0","books":[{"bid","name","author","authorId","cover","ntime"}]}.
     */
    public static List<ShelfItemBook> fetchPresetShelf() throws ErrorMsgException {
        List<ShelfItemBook> books = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(get(UrlManager.getPresetShelfUrl()));
            // Any code other than "0" throws with the reply's msg, or with an empty message when
            // the reply has none.
            if (!"0".equals(json.optString("code"))) {
                throw new ErrorMsgException(json.optString("msg"));
            }
            // A missing books array or an item without bid throws JSONException and fails the
            // whole list; the other fields become empty strings when absent.
            JSONArray array = json.getJSONArray("books");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ShelfItemBook book = new ShelfItemBook(
                        IBookbase.BookType.Type_IxneRen);
                book.setBookId(item.getString("bid"));
                book.setName(item.optString("name"));
                book.setAuthorName(item.optString("author"));
                book.setAuthorId(item.optString("authorId"));
                book.setCover(item.optString("cover"));
                book.setNtime(item.optString("ntime"));
                books.add(book);
            }
        } catch (JSONException e) {
            throw new ErrorMsgException("获取书架失败");
        }
        return books;
    }

    /**
     * The promotion shown when the reader leaves the app (ApiResponseParser.parseExitAlert).
     */
    public static ExitAlertItem fetchExitAlert() throws ErrorMsgException {
        return ApiResponseParser.parseExitAlert(get(UrlManager.getExitAlertUrl()));
    }

    /**
     * The user's reading summary: days, hours, books, type shares (ApiResponseParser.parseReadSummary).
     */
    public static com.ixneren.reader.ui.MyReadSummaryActivity.ReadSummary fetchReadSummary() throws ErrorMsgException {
        try {
            return ApiResponseParser.parseReadSummary(get(UrlManager.getReadSummaryUrl()));
        } catch (JSONException e) {
            throw new ErrorMsgException("获取阅读统计失败");
        }
    }

    /**
     * Package-private so that BookApi shares the same error mapping; the stack trace is printed
     * before the cause is replaced by a fixed message.
     */
    static String get(String url) throws ErrorMsgException {
        try {
            return HttpUtils.get(url);
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("网络错误、稍后重试");
        }
    }
}
