/*
 * Sets each cell's offsets from its adapter position, taking cells to fill the grid row by row in
 * spanCount columns. The horizontal space is split so every cell gives up the same width and
 * neighbouring offsets add up to the full gap.
 */
package com.ixneren.reader.ui.widget.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid with spanCount columns; with includeEdge the outer edges
 * get the gaps too.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int horizontalSpace;
    private final int verticalSpace;
    private final boolean includeEdge;

    public SpaceItemDecoration(int spanCount, int horizontalSpace, int verticalSpace, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace = verticalSpace;
        this.includeEdge = includeEdge;
    }

    public SpaceItemDecoration(int spanCount, int space, boolean includeEdge) {
        this(spanCount, space, space, includeEdge);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, get no offsets from here.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            // spanCount 3, space 30: left/right are 30/10, 20/20, 10/30, so inner gaps are 10+20 =
            // 30 and every cell gives up 40.
            outRect.left = horizontalSpace - column * horizontalSpace / spanCount;
            outRect.right = (column + 1) * horizontalSpace / spanCount;
            if (position < spanCount) {
                outRect.top = verticalSpace;
            }
            outRect.bottom = verticalSpace;
        } else {
            // spanCount 3, space 30: left/right are 0/20, 10/10, 20/0, so inner gaps are 20+10 =
            // 30 and every cell gives up 20.
            outRect.left = column * horizontalSpace / spanCount;
            outRect.right = horizontalSpace - (column + 1) * horizontalSpace / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpace;
            }
        }
    }
}
