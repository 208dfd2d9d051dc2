/*
 * Holds a book's volume list with its ntime, book id, count and code, where count stays text and
 * code is an int; volumes starts as an empty list, so it can be iterated without a null check
 * until setVolumes replaces it.
 */
package com.ixneren.readerapi.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's volume list. isRed is 1 when any chapter is marked read (parser name).
 */
public class VolumeListBean {
    private String ntime;
    private String bookId;
    private String count;
    private int code;
    private int isRed;
    private List<Volume> volumes = new ArrayList<>();

    public String getNtime() {
        return ntime;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getIsRed() {
        return isRed;
    }

    public void setIsRed(int isRed) {
        this.isRed = isRed;
    }

    public List<Volume> getVolumes() {
        return volumes;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show here, and null is kept as
     * given.
     */
    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }
}
