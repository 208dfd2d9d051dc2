/*
 * Stores a note on a text selection as a row in an ORMLite table whose primary key is note_Id.
 * create fills the book, chapter and text fields, stamps both dates with one clock read and, given
 * a selection, copies its id, colour and the paragraph and element indexes of its two ends. equals
 * and hashCode use note_Id alone, matching that key.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.geometerplus.zlibrary.text.view.ZLTextRegion.Soul;
import org.geometerplus.zlibrary.text.view.ZLTextSelection;

@DatabaseTable(tableName = "t_read_local_notes")
public class LocalNote implements ChapterIdentifiable {
    @DatabaseField(canBeNull = false)
    public String bookId = "";
    @DatabaseField(canBeNull = false)
    public String chapterId = "";
    @DatabaseField(canBeNull = false, id = true)
    public String note_Id = "";
    @DatabaseField(canBeNull = false)
    public String bookContent = "";
    @DatabaseField
    public String title = "";
    @DatabaseField
    public String bookName = "";
    @DatabaseField
    public long createDate;
    @DatabaseField
    public long lastUpateDate;
    @DatabaseField
    public int mStyleColor;
    @DatabaseField
    public int mostLeftPositionParaghIdx;
    @DatabaseField
    public int mostLeftPositionStartElementIdx;
    @DatabaseField
    public int mostLeftPositionEndElementIdx;
    @DatabaseField
    public int mostRightPositionParaghIdx;
    @DatabaseField
    public int mostRightPositionStartElementIdx;
    @DatabaseField
    public int mostRightPositionEndElementIdx;

    /**
     * ORMLite needs a no-argument constructor to load rows, and then overwrites the id with the
     * stored one; for a new note the id is "l" plus the clock in milliseconds, so a clock of 5000
     * gives l5000, and notes made in the same millisecond share an id.
     */
    public LocalNote() {
        note_Id = "l" + System.currentTimeMillis();
    }


    private LocalNote(String bookId, String bookName, String chapterId, String title, String mContent, ZLTextSelection selection) {
        // super() runs Object's constructor, not LocalNote(), so with a null selection note_Id
        // keeps its field initializer value and all such notes compare equal.
        super();
        this.bookName = bookName;
        this.bookId = bookId;
        this.bookContent = mContent;
        this.chapterId = chapterId;
        this.title = title;
        this.createDate = System.currentTimeMillis();
        this.lastUpateDate = this.createDate;
        if (selection != null) {
            this.mStyleColor = selection.getStyleColor().getIntValue();
            // The key is the selection's own id, so two notes built from one selection are equal.
            this.note_Id = selection.id;

            Soul mSoul = selection.getMostLeftSoul();
            // Only primitive indexes are kept from each end, so the row holds no reference to the
            // selection.
            mostLeftPositionParaghIdx = mSoul.ParagraphIndex;
            mostLeftPositionStartElementIdx = mSoul.StartElementIndex;
            mostLeftPositionEndElementIdx = mSoul.EndElementIndex;

            mSoul = selection.getMostRightSoul();
            mostRightPositionParaghIdx = mSoul.ParagraphIndex;
            mostRightPositionStartElementIdx = mSoul.StartElementIndex;
            mostRightPositionEndElementIdx = mSoul.EndElementIndex;
        }
    }


    public static LocalNote create(String bookId, String bookName, String chapterId, String title, String mContent, ZLTextSelection selection) {
        return new LocalNote(bookId, bookName, chapterId, title, mContent, selection);
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        if (o instanceof LocalNote) {
            LocalNote n = (LocalNote) o;
            // A null id on either side gives false, even when both are null, unless o is this same
            // object.
            if (n.note_Id != null && note_Id != null) {
                return n.note_Id.equals(note_Id);
            }
        }

        return false;
    }

    /**
     * From note_Id, as equals is, so equal notes meet in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return note_Id != null ? note_Id.hashCode() : 0;
    }

    @Override
    public String getChapterId() {
        return this.chapterId;
    }
}
