/*
 * Shows the shelf book with the greatest date as a tappable text page and passes that book to the
 * listener on tap. refreshData picks and stores the book and onClick reuses it, so a tap reports
 * the book chosen at the last refresh.
 */
package com.ixneren.reader.ui.widget.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixneren.reader.ui.util.AutoBuyManager;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * Header page: the book of the shelf the reader had last; a tap opens it.
 */
public class HeaderRecentView extends TextView implements HeaderRefreshable, View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(ShelfItemBook book);
    }

    private OnItemClickListener listener;
    /**
     * Chosen by the last refreshData; null before the first refresh or when the shelf is empty,
     * and then a tap does nothing.
     */
    private ShelfItemBook book;

    public HeaderRecentView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFFFFF);
        setTextColor(0xFF212121);
        setTextSize(15);
        setOnClickListener(this);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void refreshData() {
        book = null;
        for (ShelfItemBook item : AutoBuyManager.getInstance().getShelfBooks()) {
            // Ties keep the earlier item in list order, since only a strictly greater date
            // replaces the current pick.
            if (book == null || item.getDate() > book.getDate()) {
                book = item;
            }
        }
        setText(book == null ? "书架还没有书" : "最近阅读\n《" + book.getName() + "》");
    }

    @Override
    public void onClick(View v) {
        if (book != null && listener != null) {
            listener.onItemClick(book);
        }
    }
}
