package com.ixneren.reader.ui.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.reader.ui.util.BookUpdateHelper;
import com.ixneren.readerapi.beans.BookUpdateInfo;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.network.AccountApi;
import com.iwanvi.common.network.ErrorMsgException;

import java.util.List;

/**
 * Asks the server, in the background, whether the shelf's books have new chapters and posts a
 * notice naming the first such book and how many chapters are new; then stops.
 */
public class BookUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkUpdates();
                stopSelf(startId);
            }
        }, "BookUpdateService").start();
        return START_NOT_STICKY;
    }

    private void checkUpdates() {
        List<ShelfItemBook> books = AutoBuyManager.getInstance().getShelfBooks();
        List<BookUpdateInfo> updates;
        try {
            updates = AccountApi.fetchBookUpdates(books);
        } catch (ErrorMsgException e) {
            return;
        }
        if (updates == null) {
            return;
        }
        String firstName = null;
        int count = 0;
        for (BookUpdateInfo update : updates) {
            int index = books.indexOf(probe(update.getBookId()));
            if (update.getNewCount() > 0 && index >= 0) {
                count += update.getNewCount();
                if (firstName == null) {
                    firstName = books.get(index).getName();
                }
            }
        }
        if (count > 0) {
            BookUpdateHelper.showUpdateNotification(this, getString(R.string.app_name), firstName, count);
        }
    }

    private static ShelfItemBook probe(String bookId) {
        ShelfItemBook book = new ShelfItemBook();
        book.setBookId(bookId);
        return book;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
