/*
 * Fetches one book's data from the server; of binds an instance to a single book id, and the
 * instance is reused for that book's calls. Requests go through AccountApi.get, so network errors
 * carry its message, and each chapter that comes with content is written to the device before it
 * is returned.
 */
package com.ixneren.readerapi.network;

import com.ixneren.readerapi.beans.BookCacheEntry;
import com.ixneren.readerapi.content.BookContentHelper;
import com.iwanvi.common.network.ErrorMsgException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * A book's calls to the server: its volume list and its chapters' texts.
 */
public class BookApi {

    private final String bookId;

    private BookApi(String bookId) {
        this.bookId = bookId;
    }

    public static BookApi of(String bookId) {
        return new BookApi(bookId);
    }

    /**
     * The volume list as the server sends it (ApiResponseParser.parseVolumeList reads it).
     */
    public String fetchVolumeList() throws ErrorMsgException {
        return AccountApi.get(UrlManager.getVolumeListUrl(bookId));
    }

    /**
     * One chapter. A chapter that the user may read comes with its content, which is also kept on
     * the device (BookContentHelper); one not bought comes without content.
     */
    public BookCacheEntry fetchChapter(String chapterId) throws ErrorMsgException {
        return fetchChapter(chapterId, false);
    }

    /**
     * As fetchChapter(chapterId); a download's request (download true) says so, and the server's
     * auto-buy buys nothing for it.
     */
    public BookCacheEntry fetchChapter(String chapterId, boolean download) throws ErrorMsgException {
        // The download flag is appended as &download=1, so a download request and a reading
        // request differ only in that parameter.
        String result = AccountApi.get(UrlManager.getChapterUrl(bookId, chapterId) + (download ? "&download=1" : ""));
        try {
            // ApiResponseParser.verifyResponse checks the reply before its data object is read; a
            // missing data object throws JSONException.
            ApiResponseParser.verifyResponse(result);
            JSONObject data = new JSONObject(result).getJSONObject("data");
            BookCacheEntry entry = new BookCacheEntry();
            entry.setBookId(bookId);
            entry.setChapterId(chapterId);
            entry.setBookName(data.optString("bookName"));
            entry.setBookAuthor(data.optString("author"));
            entry.setCoverUrl(data.optString("coverUrl"));
            entry.setChapterTitle(data.optString("chapterName"));
            // The content is saved before it is set on the entry, so a failed save throws and the
            // caller gets no entry; without content nothing is written and the entry's content
            // stays unset.
            if (data.has("content")) {
                byte[] content = data.getString("content").getBytes("UTF-8");
                BookContentHelper.saveChapter(bookId, chapterId, content);
                entry.setContent(content);
            }
            return entry;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ErrorMsgException("数据格式错误");
        } catch (IOException e) {
            e.printStackTrace();
            throw new ErrorMsgException("章节保存失败");
        }
    }
}
