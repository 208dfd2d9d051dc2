/*
 * Maps a group to a row of t_shelf_groups, with an id the store generates, and keeps its books in
 * memory in display order. The books list has no @DatabaseField, so it is not stored and a group
 * read from the store starts with no books.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of books on the shelf, a row of the shelf store. Its books are the rows whose groupId
 * is this id; the list here holds them in display order.
 */
@DatabaseTable(tableName = "t_shelf_groups")
public class ShelfGroup extends ShelfEntry {

    @DatabaseField(generatedId = true)
    private long id;

    private final List<ShelfItemBook> books = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<ShelfItemBook> getBooks() {
        return books;
    }

    /**
     * Adds the book at the end, unless it is already in the group.
     */
    public void addData(ShelfItemBook book) {
        addData(book, books.size());
    }

    public void addData(ShelfItemBook book, int index) {
        if (book != null && !books.contains(book)) {
            // Duplicates are found through ShelfItemBook.equals, by id; an index past the end is
            // clamped, so index 10 on a three-book list adds at 3.
            books.add(Math.min(index, books.size()), book);
        }
    }

    public void removeBook(ShelfItemBook book) {
        books.remove(book);
    }

    public boolean isEmptyGroup() {
        return books.isEmpty();
    }

    /**
     * The cover of the group's first book.
     */
    @Override
    public String getCover() {
        // Follows list order, so moving a book to index 0 changes the cover; an empty group has no
        // cover.
        return books.isEmpty() ? null : books.get(0).getCover();
    }

    @Override
    public int getReadPercent() {
        return 0;
    }
}
