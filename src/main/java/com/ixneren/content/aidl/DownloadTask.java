/*
 * Plain holder of a download request; the service matches and fetches by bookId alone, so name,
 * cover and chapter total do not change what gets downloaded.
 */
package com.ixneren.content.aidl;

/**
 * A book to download: its bought (and free) chapters are fetched and kept on the device.
 */
public class DownloadTask {
    public String bookId;
    public String name;
    public String coverUrl;
    public int totalChapterCount;

    public DownloadTask(String bookId, String name, String coverUrl, int totalChapterCount) {
        this.bookId = bookId;
        this.name = name;
        this.coverUrl = coverUrl;
        this.totalChapterCount = totalChapterCount;
    }
}
