/*
 * ORMLite row in t_book_info_mesg: a message tied to a book id, with a time stamp and a clicked
 * flag.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An update message for a shelf book, kept by the shelf store.
 */
@DatabaseTable(tableName = "t_book_info_mesg")
public class BookInfoMesg {

    /**
     * Filled by ORMLite on insert; 0 before the row is stored.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String bookId;
    @DatabaseField
    private String message;
    @DatabaseField
    public String timeStamp;
    @DatabaseField
    public boolean isClicked;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
