package com.ixneren.reader.ui.view.drag;

import com.ixneren.readerapi.beans.BookSummary;

/**
 * Where a dragged shelf item is: the cell under it, and whether it is dropped onto that cell
 * (the middle of it: merge into a group) or moved to its place.
 */
public class BookshelfItemDragModel {
    /** The dragged item's position in the shelf's list. */
    public int fromPosition = -1;
    /** The position of the cell under the point, -1 when none. */
    public int targetPosition = -1;
    public BookSummary targetItem;
    /** True when the point is over the middle of another cell. */
    public boolean merge;
}
