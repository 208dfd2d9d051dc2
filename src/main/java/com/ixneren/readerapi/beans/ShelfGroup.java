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
public class ShelfGroup implements BookSummary {

    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int sort;
    @DatabaseField
    private long date;

    private final List<ShelfItemBook> books = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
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
        return books.isEmpty() ? null : books.get(0).getCover();
    }

    @Override
    public String getPinYinHeadChar() {
        return name == null || name.isEmpty() ? "" : name.substring(0, 1);
    }

    @Override
    public int getReadPercent() {
        return 0;
    }
}
