/*
 * Builds its message and retry button in code, stacked vertically and centered. The visibility
 * methods are the whole state: showNoResult makes the layout visible, while reset, showLoading and
 * dismiss all hide it. A retry tap goes to the listener set through setOnCommNoResultListener. The
 * layout starts out visible, since the constructor never hides it.
 */
package com.iwanvi.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iwanvi.common.utils.DensityUtil;

/**
 * "Nothing to show" state for a page whose data failed to load: a message and a retry button.
 * While data is loading (the caller shows its own progress dialog) the layout is hidden.
 */
public class CommLoadingNoResultLayout extends LinearLayout {

    public interface OnNoResultListener {
        void onReload();
    }

    private static final String DEFAULT_TEXT = "加载失败，请检查网络";
    private static final String DEFAULT_RETRY_TEXT = "重新加载";

    private final TextView messageView;
    private final Button retryButton;
    /**
     * Read at click time, so it may be set or replaced after construction; while it is null, taps
     * do nothing.
     */
    private OnNoResultListener listener;

    public CommLoadingNoResultLayout(Context context) {
        this(context, null);
    }

    public CommLoadingNoResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(DEFAULT_TEXT);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        retryButton = new Button(context);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 16 dp below the message; at density 2.0 that is 32 px.
        buttonParams.topMargin = (int) DensityUtil.dpToPx(context, 16);
        addView(retryButton, buttonParams);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReload();
                }
            }
        });
        // Runs last because it styles the views created above.
        applyDefaults();
    }

    public void setOnCommNoResultListener(OnNoResultListener listener) {
        this.listener = listener;
    }

    public void setNoResultText(String text) {
        messageView.setText(text);
    }

    /**
     * Restores the default look: message style and retry button label.
     */
    public void applyDefaults() {
        // The message text itself is left as is, so a text set through setNoResultText survives.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(Color.GRAY);
        retryButton.setText(DEFAULT_RETRY_TEXT);
    }

    /**
     * Back to the initial state: hidden until a caller shows it.
     */
    public void reset() {
        setVisibility(GONE);
    }

    public void showLoading() {
        // Hides the layout rather than showing a progress view, exactly as reset and dismiss do.
        setVisibility(GONE);
    }

    public void showNoResult() {
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
