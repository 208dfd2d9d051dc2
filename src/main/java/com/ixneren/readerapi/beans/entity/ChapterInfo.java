/*
 * Bundles the ids and display data needed to open one chapter, set through the constructor in
 * parameter order; the fields stay public and can change later.
 */
package com.ixneren.readerapi.beans.entity;

/**
 * A chapter to open, with the book it belongs to (BookOpener.openChapter).
 */
public class ChapterInfo {
    public String bookId;
    public String chapterId;
    public String bookName;
    public String author;
    public String authorId;
    public String coverUrl;

    public ChapterInfo(String bookId, String chapterId, String bookName, String author, String authorId, String coverUrl) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.bookName = bookName;
        this.author = author;
        this.authorId = authorId;
        this.coverUrl = coverUrl;
    }
}
