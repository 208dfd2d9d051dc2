/*
 * Getter-only contract through which callers read a book's display fields, progress, date and sort
 * value.
 */
package com.ixneren.readerapi.beans;

public interface BookSummary {
     public String getCover();
     public String getName();
     public String getPinYinHeadChar();
     public int getReadPercent();
     public long getDate();
     public int getSort();
}
