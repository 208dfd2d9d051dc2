/*
 * Contract for objects that report their chapter id; LocalNote implements it.
 */
package com.ixneren.readerapi.beans;

/**
 * 章节标识接口
 */

public interface ChapterIdentifiable {
    public String getChapterId();
}
