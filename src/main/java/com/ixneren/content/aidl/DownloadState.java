/*
 * Immutable snapshot of one book's download: a state code from the constants below and the count
 * of chapters kept so far.
 */
package com.ixneren.content.aidl;

/**
 * Where a book's download stands.
 */
public class DownloadState {
    /**
     * WAITING and RUNNING block a second add of the same book; PAUSED and FAILED can be resumed.
     */
    public static final int WAITING = 0;
    public static final int RUNNING = 1;
    public static final int PAUSED = 2;
    public static final int FINISHED = 3;
    public static final int FAILED = 4;

    private final int state;
    /** Chapters of the book kept on the device. */
    private final int downloadedCount;

    public DownloadState(int state, int downloadedCount) {
        this.state = state;
        this.downloadedCount = downloadedCount;
    }

    public int getState() {
        return state;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }
}
