/*
 * Holds one volume's id, name and chapter list; the list starts empty, so chapters can be added to
 * a new volume with no null check.
 */
package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A volume of a book: id (vd), name (vn) and its chapters.
 */
public class Volume {
    private long vd;
    private String vn;
    private List<Chapter> chapters = new ArrayList<>();

    public long getVd() {
        return vd;
    }

    public void setVd(long vd) {
        this.vd = vd;
    }

    public String getVn() {
        return vn;
    }

    public void setVn(String vn) {
        this.vn = vn;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * Stores the given list itself without copying it, and keeps null if null is passed.
     */
    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }
}
