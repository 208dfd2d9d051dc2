/*
 * Adds three things to LoadingActivity: title-bar wiring each time a content view is set, an
 * optional message handler registered for the activity's lifetime, and a swipe-back gesture
 * detected in dispatchTouchEvent. getMessageHandler is consulted once, in onCreate, and that same
 * object is removed in onDestroy. The title bar is found by a depth-first search of the content
 * view. A later setContentView therefore replaces mTitleBar with the new layout's bar, or with
 * null.
 */
package com.iwanvi.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iwanvi.common.utils.DensityUtil;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.view.TitleBarView;

/**
 * Activity with a title bar that closes when swiped right from the left edge.
 * The first {@link TitleBarView} in the content view becomes {@link #mTitleBar}; its back button
 * finishes the activity and its right buttons call the onTitleRightBtn hooks.
 * A handler returned by {@link #getMessageHandler()} receives {@link MessageCenter} messages while
 * the activity exists.
 */
public class SlidingBackActivity extends LoadingActivity {
    protected TitleBarView mTitleBar;
    private Handler messageHandler;

    /**
     * State of the current gesture: where the finger went down, and whether it went down within
     * 24dp of the left edge.
     */
    private float downX;
    private float downY;
    private boolean edgeTouch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so onDestroy removes exactly the handler that was added, even if
        // getMessageHandler would return a different object later.
        messageHandler = getMessageHandler();
        if (messageHandler != null) {
            MessageCenter.addHandler(messageHandler);
        }
    }

    @Override
    protected void onDestroy() {
        if (messageHandler != null) {
            MessageCenter.removeHandler(messageHandler);
        }
        super.onDestroy();
    }

    /**
     * Handler registered with MessageCenter; null for none.
     */
    protected Handler getMessageHandler() {
        return null;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleBar();
    }

    private void initTitleBar() {
        // Searches from android.R.id.content, the parent of the layout just set, so only this
        // activity's own content is considered.
        mTitleBar = findTitleBar(findViewById(android.R.id.content));
        if (mTitleBar == null) {
            return;
        }
        // Starts from the activity's current title; onTitleChanged keeps the bar in step after
        // that.
        mTitleBar.setTitle(getTitle());
        mTitleBar.setOnTitleBarClickListener(new TitleBarView.OnTitleBarClickListener() {
            @Override
            public void onLeftBtnClicked() {
                // Goes through onBackPressed rather than finish, so a subclass that overrides back
                // handling also sees presses of the title-bar back button.
                onBackPressed();
            }

            @Override
            public void onRightBtn1Clicked() {
                onTitleRightBtn1Clicked();
            }

            @Override
            public void onRightBtn2Clicked() {
                onTitleRightBtn2Clicked();
            }

            @Override
            public void onTitleClicked() {
            }
        });
    }

    /**
     * Depth-first, children in order: the first TitleBarView in pre-order wins, and the result is
     * null when the tree has none.
     */
    private static TitleBarView findTitleBar(View view) {
        if (view instanceof TitleBarView) {
            return (TitleBarView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBarView found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    protected void onTitleRightBtn1Clicked() {
    }

    protected void onTitleRightBtn2Clicked() {
    }

    /**
     * Subclasses return true while the swipe-back gesture must not close the activity.
     */
    protected boolean isSlideBackDisabled() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Only a touch that starts within 24dp of the left edge can become a swipe-back;
                // the distance is converted to pixels for this screen's density.
                edgeTouch = downX < DensityUtil.dpToPx(this, 24);
                break;
            case MotionEvent.ACTION_UP:
                if (edgeTouch && !isSlideBackDisabled()) {
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    // Needs a rightward move longer than a third of the window width and more than
                    // twice the vertical drift. For example, on a 1080px window dx must exceed
                    // 360; with a dy of 200 it must also exceed 400.
                    if (dx > getWindow().getDecorView().getWidth() / 3f && dx > dy * 2) {
                        edgeTouch = false;
                        finish();
                        // Returning true without passing the UP event on means the views under the
                        // finger never get the release, so no click fires at the end of the swipe.
                        return true;
                    }
                }
                // Reset on every release and cancel so the next gesture starts fresh.
                edgeTouch = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                edgeTouch = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
