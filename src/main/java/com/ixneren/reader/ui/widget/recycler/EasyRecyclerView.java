/*
 * Wraps a RecyclerView with a vertical LinearLayoutManager inside a SwipeRefreshLayout and
 * forwards pull and end-of-list events to one RefreshListener. Every scroll checks whether the
 * last row is visible; if more pages remain it calls onLoadMore once and then waits. The caller
 * drives the paging state: it must call loadComplete after each page, whether it arrived or
 * failed, and nextPage or setPageInfo to move the index, or no further page is asked for.
 */
package com.ixneren.reader.ui.widget.recycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical list with pull-to-refresh that asks for the next page when its last row shows. It
 * keeps the page index (from 1) and the page total of the last page received.
 */
public class EasyRecyclerView extends SwipeRefreshLayout {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private RefreshListener refreshListener;
    private int pageIndex = 1;
    private int pageTotal = 1;
    /**
     * Set when onLoadMore is called and cleared only by loadComplete, so further scrolling cannot
     * repeat the request.
     */
    private boolean loadingMore;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Only forwards the pull; stopping the spinner and resetting the page are left to the
        // listener's owner through refreshComplete and resetPage.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    public void setOnRecyclerRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Asks for the next page once the last row shows, unless a page is on its way or the last
     * page is already there.
     */
    private void checkLoadMore() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (refreshListener == null || loadingMore || adapter == null || adapter.getItemCount() == 0
                || pageIndex >= pageTotal) {
            return;
        }
        // Fires only when the very last adapter row is visible, for example row 19 of 20.
        if (layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
            loadingMore = true;
            refreshListener.onLoadMore();
        }
    }

    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * A page has arrived (or failed): the next one may be asked for.
     */
    public void loadComplete() {
        loadingMore = false;
    }

    public void nextPage() {
        pageIndex++;
    }

    public void resetPage() {
        pageIndex = 1;
    }

    public boolean isFirstPage() {
        return pageIndex == 1;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Total comes first, index second; both are stored as given, with no range check.
     */
    public void setPageInfo(int pageTotal, int pageIndex) {
        this.pageTotal = pageTotal;
        this.pageIndex = pageIndex;
    }
}
