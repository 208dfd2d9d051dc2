package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * Stand-in for the pull-to-refresh library's adapter-view base (see PullToRefreshBase): ready
 * for a pull when the list shows its first row at the top.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    /**
     * Hands the view straight to the list; the library first moves it into its own wrapper around
     * the list.
     */
    public void setEmptyView(View emptyView) {
        T view = getRefreshableView();
        if (view instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) view).setEmptyViewInternal(emptyView);
        } else {
            view.setEmptyView(emptyView);
        }
    }

    @Override
    protected boolean isReadyForPull() {
        T view = getRefreshableView();
        if (view.getChildCount() == 0) {
            return true;
        }
        return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
    }
}
