/*
 * Mutable cache record for one book chapter, holding ids, cover, raw content bytes, titles,
 * reading progress and cache file size. Everything is read and written through plain getters and
 * setters, with no checks.
 */
package com.ixneren.readerapi.beans;

public class BookCacheEntry {
  //书籍id
  private String bookId;
  //章节id
  private String chapterId;
  //封面Url
  private String coverUrl;
  //内容
  private byte[] content;
  //书名
  private String bookName;
  //作者
  private String bookAuthor;
  //当前章节
  private String chapterTitle;
  //阅读进度
  private double progress;
  //缓存文件大小
  private double fileSize;

  public String getBookId() {
    return bookId;
  }

  public void setBookId(String bookId) {
    this.bookId = bookId;
  }

  public String getChapterId() {
    return chapterId;
  }

  public void setChapterId(String chapterId) {
    this.chapterId = chapterId;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public byte[] getContent() {
    return content;
  }

  /**
   * Keeps the caller's array itself, not a copy, and getContent hands back that same array, so
   * later writes to it change this entry.
   */
  public void setContent(byte[] content) {
    this.content = content;
  }

  public String getBookName() {
    return bookName;
  }

  public void setBookName(String bookName) {
    this.bookName = bookName;
  }

  public String getBookAuthor() {
    return bookAuthor;
  }

  public void setBookAuthor(String bookAuthor) {
    this.bookAuthor = bookAuthor;
  }

  public String getChapterTitle() {
    return chapterTitle;
  }

  public void setChapterTitle(String chapterTitle) {
    this.chapterTitle = chapterTitle;
  }

  public double getProgress() {
    return progress;
  }

  /**
   * Stores any double unchecked; no range is enforced here.
   */
  public void setProgress(double progress) {
    this.progress = progress;
  }

  public double getFileSize() {
    return fileSize;
  }

  /**
   * The size is a double, and this class fixes no unit for it.
   */
  public void setFileSize(double fileSize) {
    this.fileSize = fileSize;
  }
}
