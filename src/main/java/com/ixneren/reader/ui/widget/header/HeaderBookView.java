/*
 * Shows a centered text page with the number of shelf books and the sum of their new chapters. The
 * text is built only in refreshData, from the list AutoBuyManager returns at that moment, so it
 * goes stale until the page is refreshed again.
 */
package com.ixneren.reader.ui.widget.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.readerapi.beans.ShelfItemBook;

import java.util.List;

/**
 * Header page: how many books the shelf holds and how many new chapters they have.
 */
public class HeaderBookView extends TextView implements HeaderRefreshable {

    public HeaderBookView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        setTextColor(0xFF212121);
        setTextSize(15);
    }

    @Override
    public void refreshData() {
        List<ShelfItemBook> books = AutoBuyManager.getInstance().getShelfBooks();
        int chapters = 0;
        for (ShelfItemBook book : books) {
            chapters += book.getNewChapterCount();
        }
        // With an empty shelf the loop adds nothing, so both counts show 0.
        setText("书架共" + books.size() + "本书\n" + chapters + "章更新");
    }
}
