package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixneren.generalize.AdManager;
import com.ixneren.generalize.beans.AdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The notice strip: shows the notices' texts one after another; a tap opens the shown notice.
 */
public class AutoTextView extends TextView implements View.OnClickListener {

    private static final long SWITCH_DELAY = 3000;

    private final List<AdBean> notices = new ArrayList<>();
    private int index;

    private final Runnable switcher = new Runnable() {
        @Override
        public void run() {
            if (notices.size() > 1) {
                index = (index + 1) % notices.size();
                showCurrent();
                postDelayed(this, SWITCH_DELAY);
            }
        }
    };

    public AutoTextView(Context context) {
        this(context, null);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setOnClickListener(this);
    }

    /**
     * The notices to show; null or empty clears the strip.
     */
    public void setData(List<AdBean> list) {
        removeCallbacks(switcher);
        notices.clear();
        if (list != null) {
            notices.addAll(list);
        }
        index = 0;
        showCurrent();
        if (notices.size() > 1) {
            postDelayed(switcher, SWITCH_DELAY);
        }
    }

    private void showCurrent() {
        setText(notices.isEmpty() ? "" : notices.get(index).getTitle());
    }

    @Override
    public void onClick(View v) {
        if (!notices.isEmpty()) {
            AdManager.getInstance().handleClick(getContext(), notices.get(index));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(switcher);
    }
}
