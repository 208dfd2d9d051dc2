/*
 * Holder for one book's update state, with getters and setters for every field except
 * updateMessage, which has only a getter.
 */
package com.ixneren.readerapi.beans;

/**
 * New-chapter state of one shelf book, from the server's sync reply.
 */
public class BookUpdateInfo {
    private String bookId;
    /**
     * An int flag kept as given; no meaning is checked here.
     */
    private int vipFlag;
    private String copyRightTime;
    private String ntime;
    /**
     * Count of new chapters; 0 when never set.
     */
    private int newCount;
    private String updateMessage;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public String getCopyRightTime() {
        return copyRightTime;
    }

    public void setCopyRightTime(String copyRightTime) {
        this.copyRightTime = copyRightTime;
    }

    public String getNtime() {
        return ntime;
    }

    public void setNtime(String ntime) {
        this.ntime = ntime;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    /**
     * A message to keep for the book; the sync reply carries none, so it is null.
     */
    public String getUpdateMessage() {
        return updateMessage;
    }
}
