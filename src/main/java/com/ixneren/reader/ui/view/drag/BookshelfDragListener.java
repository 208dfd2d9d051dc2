/*
 * The grid calls onDragMove for each move past the touch slop, and onDragEnd once at release, only
 * if a move was sent.
 */
package com.ixneren.reader.ui.view.drag;

import com.ixneren.readerapi.beans.BookSummary;

/**
 * Hears a drag of a shelf item; the point is in the grid's coordinates. The host decides what the
 * drag does (BookshelfFragment's swapItems, mergeItems, endDrag).
 */
public interface BookshelfDragListener {

    void onDragMove(BookSummary item, int x, int y);

    void onDragEnd(BookSummary item, int x, int y);
}
