package com.ixneren.reader.ui.view.drag;

import com.ixneren.readerapi.beans.ShelfGroup;
import com.ixneren.readerapi.beans.ShelfItemBook;

/**
 * Helpers for shelf groups.
 */
public class ShelfGroupUtils {

    /**
     * Brings a group in line with its books after a change: its date becomes the newest date of
     * its books.
     */
    public static void updateGroup(ShelfGroup group) {
        long date = group.getDate();
        for (ShelfItemBook book : group.getBooks()) {
            date = Math.max(date, book.getDate());
        }
        group.setDate(date);
    }
}
