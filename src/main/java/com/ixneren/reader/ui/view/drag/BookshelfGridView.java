/*
 * Wraps any adapter it is given in a HeaderAdapter that puts columns() cells per header ahead of
 * the data, so a data index is always the grid position minus getHeaderViewCount(). A drag is
 * started from outside with startDrag; onTouchEvent then bypasses normal grid handling, forwards
 * points to the listener and runs edgeScroll on the handler. moveTo, moveToForward and
 * moveToRetreat let the listener map points to items and keep the moved place in view. The handler
 * uses the main looper, where the touch events also arrive.
 */
package com.ixneren.reader.ui.view.drag;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.ixneren.readerapi.beans.BookSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf grid. Header views take a whole row each: the header in the row's first cell, drawn
 * across the row, and empty cells after it; so adapter positions of the grid count the header
 * cells first (getHeaderViewCount of them), then the shelf's items. While an item is dragged the
 * grid hands the touch points to its BookshelfDragListener, once the finger has moved past the
 * touch slop from where it went down, and scrolls when the point nears its top or bottom edge. A
 * release that never moved that far only ends the drag.
 */
public class BookshelfGridView extends GridView {

    /**
     * Each header is wrapped in a FullWidthLayout; list order is row order.
     */
    private final List<View> headers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The caller's unwrapped adapter, kept so addHeaderView can wrap it again and moveTo can index
     * it.
     */
    private ListAdapter dataAdapter;
    private BookshelfDragListener dragListener;
    /**
     * Non-null exactly while a drag is in progress.
     */
    private BookSummary dragItem;
    /**
     * Pixels to scroll on each edge tick; 0 when no tick is scheduled.
     */
    private int scrollStep;
    /**
     * Raw screen coordinates, so scrolling the grid during the gesture does not move the reference
     * point of the slop check.
     */
    private float downX;
    private float downY;
    private boolean dragMoved;

    public BookshelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBookshelfItemDragListener(BookshelfDragListener listener) {
        this.dragListener = listener;
    }

    public void addHeaderView(View view) {
        FullWidthLayout row = new FullWidthLayout(getContext());
        row.addView(view);
        headers.add(row);
        // Wrapping again makes the grid count positions anew. Headers added before any adapter is
        // set are picked up when setAdapter runs.
        if (dataAdapter != null) {
            setAdapter(dataAdapter);
        }
    }

    /** The adapter positions taken by the header rows. */
    public int getHeaderViewCount() {
        // With 2 headers and 4 columns this is 8, so the first shelf item sits at grid position 8.
        return headers.size() * columns();
    }

    private int columns() {
        int n = getNumColumns();
        // Falls back to 1 while the grid reports no positive column count, so position / columns()
        // in getView never divides by zero.
        return n > 0 ? n : 1;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        ListAdapter old = getAdapter();
        // Releasing the old wrapper detaches its observer from the old data adapter; otherwise
        // changes to that adapter would still refresh this grid.
        if (old instanceof HeaderAdapter) {
            ((HeaderAdapter) old).release();
        }
        dataAdapter = adapter;
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    public int[] getLocationInWindow() {
        int[] location = new int[2];
        getLocationInWindow(location);
        return location;
    }

    /** Starts dragging the item: the following touch points go to the drag listener. */
    public void startDrag(BookSummary item) {
        // dragMoved is reset so the slop check applies to the new drag.
        dragItem = item;
        dragMoved = false;
        if (getParent() != null) {
            // Stops a scrolling parent from taking over the gesture while the item is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Recorded before the drag check, so a drag started during a gesture already in progress
        // measures its slop from the original press.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
        }
        if (dragItem == null || dragListener == null) {
            return super.onTouchEvent(event);
        }
        // View-local coordinates, which are what the listener and moveTo expect.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a slop of 24 px, a move of (10, 20) has length 22.4 and is ignored. After
                // the first move passes the slop, every later move is forwarded, even one back
                // inside it.
                if (!dragMoved && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) <= slop) {
                    break;
                }
                dragMoved = true;
                dragListener.onDragMove(dragItem, x, y);
                updateEdgeScroll(y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                BookSummary item = dragItem;
                // Cleared before any callback, so the listener sees no drag in progress; the local
                // keeps the item for onDragEnd.
                dragItem = null;
                removeCallbacksAndMessages();
                // A cancel copy of the event lets GridView drop the pressed state and any pending
                // click from this gesture. The copy is recycled, and the original event stays
                // untouched.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (dragMoved) {
                    dragListener.onDragEnd(item, x, y);
                }
                break;
            default:
                break;
        }
        // While dragging, every event is consumed.
        return true;
    }

    private void updateEdgeScroll(int y) {
        int edge = getHeight() / 8;
        // With a height of 800, edge is 100: y below 100 scrolls by -50, y above 700 by +50, and
        // anything between stops scrolling.
        int step = y < edge ? -edge / 2 : (y > getHeight() - edge ? edge / 2 : 0);
        // The tick restarts only when the zone changes, so repeated moves within one edge zone do
        // not reset its timing.
        if (step != scrollStep) {
            scrollStep = step;
            removeCallbacksAndMessages();
            if (step != 0) {
                handler.post(edgeScroll);
            }
        }
    }

    private final Runnable edgeScroll = new Runnable() {
        @Override
        public void run() {
            // Scrolls by one step over 100 ms and schedules itself again, until
            // removeCallbacksAndMessages clears it.
            smoothScrollBy(scrollStep, 100);
            handler.postDelayed(this, 100);
        }
    };

    /** Stops what the grid has pending (the scrolling of a drag). */
    public void removeCallbacksAndMessages() {
        // Clears everything posted on this handler and sets the step to 0, so the next entry into
        // an edge zone starts scrolling again.
        handler.removeCallbacksAndMessages(null);
        scrollStep = 0;
    }

    /**
     * Where the dragged item is over: the cell under the point (x, y) and whether the point is in
     * the middle of that cell.
     */
    public BookshelfItemDragModel moveTo(BookSummary item, int x, int y) {
        BookshelfItemDragModel model = new BookshelfItemDragModel();
        if (!(dataAdapter instanceof BookshelfAdapter)) {
            // With any other adapter the model comes back exactly as constructed.
            return model;
        }
        BookshelfAdapter data = (BookshelfAdapter) dataAdapter;
        // A data index that does not count header cells.
        model.fromPosition = data.indexOf(item);
        int position = pointToPosition(x, y);
        int index = position - getHeaderViewCount();
        // No target is set when the point is over a header cell, outside every cell, or over the
        // dragged item's own place.
        if (position != INVALID_POSITION && index >= 0 && index < data.getCount() && index != model.fromPosition) {
            model.targetPosition = index;
            model.targetItem = data.getItem(index);
            // getChildAt takes an index among the visible children, hence the offset from the
            // first visible position.
            View child = getChildAt(position - getFirstVisiblePosition());
            int dx = x - child.getLeft();
            int dy = y - child.getTop();
            // Only the middle half in each direction merges: in a 200 x 300 cell that means dx
            // strictly between 50 and 150 and dy strictly between 75 and 225.
            model.merge = dx > child.getWidth() / 4 && dx < child.getWidth() * 3 / 4
                    && dy > child.getHeight() / 4 && dy < child.getHeight() * 3 / 4;
        }
        return model;
    }

    /** After the item at the position left the list: keeps that place in view. */
    public void moveToForward(int position) {
        if (position >= 0) {
            // The header cells are added because smoothScrollToPosition takes grid positions, not
            // data indices.
            smoothScrollToPosition(position + getHeaderViewCount());
        }
    }

    /** After an item was put at the first visible place: goes back the given number of places to show it. */
    public void moveToRetreat(int places) {
        if (places > 0) {
            // Clamped at 0 so the grid never selects a position before the first.
            setSelection(Math.max(0, getFirstVisiblePosition() - places));
        }
    }

    /** The cell now showing the item with this id, or null. */
    public BookshelfItemView getViewForId(long id) {
        // The wrapped adapter's ids are used, so header cells never match a data id, and only
        // BookshelfItemView children are checked.
        ListAdapter adapter = getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            View child = getChildAt(i);
            if (child instanceof BookshelfItemView && adapter.getItemId(position) == id) {
                return (BookshelfItemView) child;
            }
        }
        return null;
    }

    /** The cell now showing the item, or null. */
    public BookshelfItemView getChildView(BookSummary item) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Compares by identity, not equals.
            if (child instanceof BookshelfItemView && ((BookshelfItemView) child).getItem() == item) {
                return (BookshelfItemView) child;
            }
        }
        return null;
    }

    /** A header row: as wide as the grid's content, whichever cell width it is given. */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the grid's inner width instead of the given cell width, so the header spans
            // every column.
            int width = BookshelfGridView.this.getMeasuredWidth() - BookshelfGridView.this.getPaddingLeft()
                    - BookshelfGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** An empty cell after a header, as high as the header row. */
    private static class HeaderFiller extends View {
        private final View header;

        HeaderFiller(Context context, View header) {
            super(context);
            this.header = header;
            // Invisible, so it shows nothing but still takes up its space in the row.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Copies the header's last measured height, so the row's remaining cells are as high
            // as the header.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /** The shelf's adapter behind the header cells. */
    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter data;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                // Forwards every change in the data adapter, so the grid refreshes with the header
                // offset applied.
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderAdapter(ListAdapter data) {
            this.data = data;
            data.registerDataSetObserver(observer);
        }

        void release() {
            data.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return getHeaderViewCount() + data.getCount();
        }

        @Override
        public Object getItem(int position) {
            int index = position - getHeaderViewCount();
            return index < 0 ? null : data.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            int index = position - getHeaderViewCount();
            // Header ids are Long.MIN_VALUE plus the position: distinct for each cell and far
            // below any data id.
            return index < 0 ? Long.MIN_VALUE + position : data.getItemId(index);
        }

        @Override
        public boolean hasStableIds() {
            return data.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = position - getHeaderViewCount();
            return index >= 0 && data.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return data.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int index = position - getHeaderViewCount();
            // Header cells get ITEM_VIEW_TYPE_HEADER_OR_FOOTER, a negative type that the grid's
            // recycler does not keep, so they are never handed to the data adapter as convertView.
            return index < 0 ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : data.getItemViewType(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int index = position - getHeaderViewCount();
            if (index >= 0) {
                return data.getView(index, convertView, parent);
            }
            // With 4 columns, position 4 returns the second header itself, while position 5 gives
            // 5 % 4 = 1 and so a new filler. A filler is created on every call.
            View header = headers.get(position / columns());
            return position % columns() == 0 ? header : new HeaderFiller(parent.getContext(), header);
        }
    }
}
