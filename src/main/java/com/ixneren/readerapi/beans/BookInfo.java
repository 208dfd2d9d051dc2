/*
 * Plain holder for one book's details with a getter and setter per field; nothing here checks or
 * derives values.
 */
package com.ixneren.readerapi.beans;

/**
 * A book's details from the server.
 */
public class BookInfo {
    private String bookId;
    private String bookName;
    /**
     * brief and shortBrief are two separate values; neither is derived from the other here.
     */
    private String brief;
    private String shortBrief;
    /**
     * An int, so it is 0 until set.
     */
    private int chapterCount;
    /**
     * Stored as given; this class does not load or check the cover.
     */
    private String cover;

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

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getShortBrief() {
        return shortBrief;
    }

    public void setShortBrief(String shortBrief) {
        this.shortBrief = shortBrief;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
