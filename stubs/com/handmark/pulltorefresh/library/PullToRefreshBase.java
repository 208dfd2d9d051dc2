package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, which can't be
 * had): a layout that holds the refreshable view and starts a refresh when the view, scrolled to
 * its top, is pulled down by more than the threshold. Only the members the app calls.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public enum AnimationStyle {
        ROTATE
    }

    public enum Orientation {
        VERTICAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private OnRefreshListener<T> refreshListener;
    private boolean refreshing;
    private float downY = -1;
    private final float pullThreshold;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullThreshold = 60 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The mode is ignored and only a pull from the start exists; in the library the mode chooses
     * start, end or both.
     */
    public PullToRefreshBase(Context context, Mode mode) {
        this(context);
    }

    /**
     * Mode and style are dropped; the library uses the style for its header's loading animation.
     */
    public PullToRefreshBase(Context context, Mode mode, AnimationStyle style) {
        this(context);
    }

    public abstract Orientation getPullToRefreshScrollDirection();

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its start, so a pull down means a refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /**
     * Does nothing; the library shows or hides its pull indicators with this.
     */
    public void setShowIndicator(boolean showIndicator) {
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Only clears the flag so a later pull can refresh again; there is no header to scroll back as
     * the library does.
     */
    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isReadyForPull() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && event.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = isReadyForPull() ? event.getY() : -1;
                return downY >= 0;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && event.getY() - downY > pullThreshold && !refreshing) {
                    refreshing = true;
                    if (refreshListener != null) {
                        refreshListener.onRefresh(this);
                    }
                }
                downY = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                return true;
            default:
                return downY >= 0;
        }
    }
}
