/*
 * Gson data holder for one ranked book (id, name, cover image address) with plain getters and
 * setters and no checks; it is the element type of AdListener.onRankBooksLoaded and of
 * RankingBean's data.
 */
package com.ixneren.generalize.beans;

/**
 * A book of a ranking list (Gson bean).
 */
public class RankBookInfo {
    private String bookId;
    private String bookName;
    private String bookImg;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookImg() {
        return bookImg;
    }

    public void setBookImg(String bookImg) {
        this.bookImg = bookImg;
    }
}
