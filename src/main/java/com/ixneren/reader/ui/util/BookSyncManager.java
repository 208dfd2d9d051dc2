/*
 * Checks the shelf books for updates on a dedicated looper thread, either on a repeating timer or
 * on demand. start creates the thread and, while autoSync is true, queues a first timed message.
 * Each timed message runs doSync and then queues the next one 1 or 5 minutes later. postSync
 * queues an immediate run, but only after start has created the handler. doSync fetches updates
 * for the shelf, merges new-chapter counts into the shelf entries, and sends result codes through
 * MessageCenter.
 */
package com.ixneren.reader.ui.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.BookInfoMesg;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.beans.BookUpdateInfo;
import com.ixneren.readerapi.network.AccountApi;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.MessageCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类为同步书籍工具类
 */
public class BookSyncManager {

    /**
     * Created lazily by getInstance without a lock; the constructor also assigns it.
     */
    private static BookSyncManager instance;

    private HandlerThread syncThread;

    private Handler handler;

    private boolean autoSync = true;

    /**
     * Overwritten from each message's arg1 just before doSync runs, and doSync tests this field
     * against 0.
     */
    private int syncMode = 0;

    private BookSyncManager() {
        instance = this;
    }

    private void startSyncThread(int mode) {
        this.syncMode = mode;

        // Calling start again quits the old looper, which drops everything still queued on it,
        // including its pending timed run.
        if (syncThread != null && syncThread.isAlive()) {
            syncThread.quit();
        }
        syncThread = null;

        syncThread = new HandlerThread("sync_book_work", 1);
        syncThread.start();
        handler = new Handler(syncThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 256) {
                    // obj must be a Boolean, or the cast throws on the sync thread.
                    boolean isTimingSync = (boolean) msg.obj;  //true 是刷新定时， false是立即执行动作
                    syncMode = msg.arg1;

                    AppLog.info("dev_log", "isTimingSync>>>" + syncMode);

                    doSync(isTimingSync, syncMode);

                    // Only timed runs queue a successor. The follow-up sets no arg1, and an
                    // obtained Message has arg1 0, so every later timed run uses mode 0.
                    if (isTimingSync) {
                        Message nextMsg = Message.obtain();
                        nextMsg.what = 256;
                        nextMsg.obj = true;
                        // The next timed run comes 60,000 ms later on the short interval,
                        // otherwise 300,000 ms later.
                        sendMessageDelayed(nextMsg, GlobalApp.getInstance().useShortSyncInterval() ? 60 * 1000 : 5 * 60 * 1000);
                    }
                }
            }
        };

        if (autoSync) {
            Message msg = Message.obtain();
            msg.what = 256;
            msg.obj = true;
            msg.arg1 = syncMode;
            handler.sendMessage(msg);
        }
    }

    /**
     * Mode 0 is throttled. A timed run waits the stored interval since the last sync (e.g. 30
     * minutes = 1,800,000 ms), and an immediate run waits 15,000 ms. A skipped run sends 4203 or
     * 4204 instead. One run at a time: a run on a replaced thread finishes before the next starts,
     * so the next sends the update times that it saved.
     */
    private synchronized void doSync(boolean isTimingSync, int syncMode) {
        long lastSyncTime = SyncPreferences.getInstance().getLastSyncTime();
        // 60L makes the multiplication long, so a large minute setting cannot overflow int
        // arithmetic.
        long interval = isTimingSync ? SyncPreferences.getInstance().getSyncIntervalMinutes() * 60L * 1000 : 15 * 1000;
        if (this.syncMode == 0 && System.currentTimeMillis() - lastSyncTime < interval) {
            Message msgtips = Message.obtain();
            msgtips.what = isTimingSync ? 4203 : 4204;
            MessageCenter.sendMessage(msgtips);
        } else {
            // The time is stored before the fetch, so a fetch that fails still counts as a sync
            // for the throttle.
            SyncPreferences.getInstance().setLastSyncTime(System.currentTimeMillis());
            try {
                List<ShelfItemBook> shelfBooks = AutoBuyManager.getInstance().getShelfBooks();
                List<BookUpdateInfo> updateInfoList = AccountApi.fetchBookUpdates(shelfBooks);
                List<ShelfItemBook> updateBookList = new ArrayList<>();
                if (updateInfoList != null && !updateInfoList.isEmpty()) {
                    // One probe entry is reused for every lookup, and only its id changes.
                    // contains and indexOf then depend on ShelfItemBook's equality.
                    ShelfItemBook book = new ShelfItemBook();
                    for (BookUpdateInfo bookUpdateInfo : updateInfoList) {
                        // An update with no message text stores no BookInfoMesg, but its counts
                        // are still merged below.
                        if (!TextUtils.isEmpty(bookUpdateInfo.getUpdateMessage())) {
                            BookInfoMesg bookInfoMesg = new BookInfoMesg();
                            bookInfoMesg.setBookId(bookUpdateInfo.getBookId());
                            bookInfoMesg.setMessage(bookUpdateInfo.getUpdateMessage());
                            bookInfoMesg.timeStamp = "yes";
                            bookInfoMesg.isClicked = false;
                            AutoBuyManager.getInstance().addBookInfoMesg(bookInfoMesg);
                        }
                        book.setBookId(bookUpdateInfo.getBookId());
                        if (shelfBooks.contains(book)) {
                            ShelfItemBook shelfItemBook = shelfBooks.get(shelfBooks.indexOf(book));
                            // Adds to the existing count: for example, 3 unread plus 2 new gives
                            // 5.
                            shelfItemBook.setNewChapterCount(shelfItemBook.getNewChapterCount() + bookUpdateInfo.getNewCount());
                            shelfItemBook.setNtime(bookUpdateInfo.getNtime());
                            shelfItemBook.setBaoyueFlag(bookUpdateInfo.getVipFlag() == 1);
                            updateBookList.add(shelfItemBook);
                        }
                    }
                    // Runs only when the fetch returned a non-empty list, and it passes only the
                    // books that were found on the shelf. Updates for other ids are skipped.
                    AutoBuyManager.getInstance().updateShelfBooks(updateBookList, syncMode);
                    updateInfoList.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Message msgtips = Message.obtain();
            msgtips.what = isTimingSync ? 4202 : 4210;
            MessageCenter.sendMessage(msgtips);
        }
    }

    /**
     * Does nothing before start. It removes every queued message with code 256, including the
     * pending timed run, and its own immediate run (obj false) does not queue a successor.
     */
    public static void postSync(int syncMode) {
        if (getInstance().handler != null) {
            getInstance().handler.removeMessages(256);
            Message msg = Message.obtain();
            msg.what = 256;
            msg.obj = false;
            msg.arg1 = syncMode;
            getInstance().handler.sendMessage(msg);
        }
    }

    private static BookSyncManager getInstance() {
        if (instance == null) {
            instance = new BookSyncManager();
        }
        return instance;
    }

    /**
     * Each call replaces the thread and handler and stores the mode passed in.
     */
    public static void start(int syncMode) {
        getInstance().startSyncThread(syncMode);
    }
}
