/*
 * Holds a chapter's id, name, book id and read mark, identified by the id alone, so a copy with
 * the same id finds the chapter in lists. Whether its text is on the device is asked of
 * BookContentHelper.
 */
package com.ixneren.readerapi.entity;

import android.text.TextUtils;

import com.ixneren.readerapi.content.BookContentHelper;

/**
 * A chapter of a book. Two chapters are equal when their ids are equal.
 */
public class Chapter {
    private String id;
    private String name;
    private String bookId;
    private int isRead;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    /** True when the chapter's text is kept on the device (BookContentHelper). */
    public static boolean hasDownload(String bookId, String chapterId) {
        return BookContentHelper.hasChapter(bookId, chapterId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Chapter)) {
            return false;
        }
        // TextUtils.equals treats two null ids as equal; names, book ids and read marks are
        // ignored, so chapters of different books that share an id are equal.
        return TextUtils.equals(id, ((Chapter) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
