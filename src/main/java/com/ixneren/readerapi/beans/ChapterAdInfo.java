/*
 * Holds a chapter ad action and its list of chapter ids.
 */
package com.ixneren.readerapi.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapter ad setting: the action and, for action "2", the chapter ids it applies to.
 */
public class ChapterAdInfo {
    private String action;
    /**
     * Starts empty so getChapters is non-null until setChapters passes null; the setter keeps the
     * caller's list itself rather than a copy.
     */
    private List<String> chapters = new ArrayList<>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public List<String> getChapters() {
        return chapters;
    }

    public void setChapters(List<String> chapters) {
        this.chapters = chapters;
    }
}
