/*
 * Supplies the name, sort and date columns that both shelf tables share; ORMLite also maps
 * annotated fields of a superclass, so each subclass table gets these columns.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;

/**
 * The columns a shelf book and a shelf group share: name, sort position and date.
 */
public abstract class ShelfEntry implements BookSummary {

    @DatabaseField
    private String name;
    @DatabaseField
    private int sort;
    @DatabaseField
    private long date;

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

    @Override
    public String getPinYinHeadChar() {
        // Returns the name's first character as it stands, so "Dune" gives "D"; a null or empty
        // name gives "".
        return name == null || name.isEmpty() ? "" : name.substring(0, 1);
    }
}
