/*
 * Maps one shelf book to a row of t_shelf_books through ORMLite and inherits name, sort and date
 * from ShelfEntry. The book id is the primary key, and equals and hashCode use that id alone,
 * which is what lets ShelfGroup skip duplicates. AccountApi reads type and ntime from these books
 * to ask for updates, and builds new ones for the preset shelf.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A book on the shelf, a row of the shelf store. Two books are the same book when their ids are
 * equal. groupId 0 means the book is not in a group.
 */
@DatabaseTable(tableName = "t_shelf_books")
public class ShelfItemBook extends ShelfEntry implements IBookbase {

    /**
     * Not generated, unlike ShelfGroup's id, so it must be set before the row is first stored.
     */
    @DatabaseField(id = true)
    private String bookId;
    /**
     * Stored as the enum constant's name, so renaming a constant leaves old rows holding a name
     * that no longer matches; new books start as Type_IxneRen.
     */
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private BookType bookType = BookType.Type_IxneRen;
    @DatabaseField
    private String authorName;
    @DatabaseField
    private String authorId;
    @DatabaseField
    private String cover;
    @DatabaseField
    private long groupId;
    @DatabaseField
    private int readPercent;
    @DatabaseField
    private int newChapterCount;
    /**
     * Text sent as it is by AccountApi.fetchBookUpdates, which sends an empty string in its place
     * when it is null.
     */
    @DatabaseField
    private String ntime;
    @DatabaseField
    private boolean baoyueFlag;
    @DatabaseField
    private int autoBuyNextFlag;

    /**
     * Used when ORMLite builds an object from a row; the type keeps its Type_IxneRen default until
     * the stored value is set.
     */
    public ShelfItemBook() {
    }

    public ShelfItemBook(BookType bookType) {
        this.bookType = bookType;
    }

    @Override
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public BookType getBookType() {
        return bookType;
    }

    public void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    @Override
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public int getReadPercent() {
        return readPercent;
    }

    public int getNewChapterCount() {
        return newChapterCount;
    }

    public void setNewChapterCount(int newChapterCount) {
        this.newChapterCount = newChapterCount;
    }

    public String getNtime() {
        return ntime;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public boolean isBaoyueFlag() {
        return baoyueFlag;
    }

    public void setBaoyueFlag(boolean baoyueFlag) {
        this.baoyueFlag = baoyueFlag;
    }

    /**
     * Local auto-buy of the next chapter: 1 on, 0 off, 2 not offered.
     */
    public int getAutoBuyNextFlag() {
        return autoBuyNextFlag;
    }

    public void setAutoBuyNextFlag(int autoBuyNextFlag) {
        this.autoBuyNextFlag = autoBuyNextFlag;
    }

    /**
     * Compares only bookId, ignoring every other column, so a copy read again from the store
     * equals the one in memory; two books with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShelfItemBook)) {
            return false;
        }
        String otherId = ((ShelfItemBook) o).bookId;
        return bookId == null ? otherId == null : bookId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Follows equals: hashes the id alone, 0 for a null id, so books can serve as HashSet
        // members or HashMap keys.
        return bookId == null ? 0 : bookId.hashCode();
    }
}
