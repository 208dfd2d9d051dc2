package com.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * Stand-in for the pull-to-refresh library's accessor (see PullToRefreshBase): lets the wrapper
 * reach the list's own setEmptyView.
 */
public interface EmptyViewMethodAccessor {

    /**
     * The library's interface also declares setEmptyView.
     */
    void setEmptyViewInternal(View emptyView);
}
