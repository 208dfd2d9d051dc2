/*
 * Callbacks the shelf grid uses to report a long press or a tap, with the tapped item view.
 */
package com.ixneren.reader.ui.fragment;

import com.ixneren.reader.ui.view.drag.BookshelfItemView;
import com.ixneren.readerapi.beans.BookSummary;

public interface BookshelfItemListener {
    void onItemLongPress(BookSummary itemData);

    void onItemClick(BookSummary itemData, BookshelfItemView target);
}
