/*
 * Builds a fixed title bar in code. Every button is a 48 dp square: the left one is pinned left,
 * the two right ones sit in a horizontal row pinned right, and the title is centered between them.
 * The view itself listens to clicks on all buttons and on the title, and forwards each click to
 * the matching callback of one listener.
 */
package com.iwanvi.common.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iwanvi.common.utils.DensityUtil;

/**
 * Title bar: a left (back) button, a centered title and up to two right buttons.
 * The right buttons stay hidden until they get a drawable.
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {

    public interface OnTitleBarClickListener {
        void onLeftBtnClicked();

        void onRightBtn1Clicked();

        void onRightBtn2Clicked();

        void onTitleClicked();
    }

    /**
     * The left button is always visible, so it stays a tappable blank square until setLeftDrawable
     * gives it an image.
     */
    private final ImageView leftButton;
    private final TextView titleView;
    private final ImageView rightButton1;
    private final ImageView rightButton2;
    private OnTitleBarClickListener listener;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: at density 3.0 the buttons are 144 px and the bar is at least that tall.
        int buttonSize = (int) DensityUtil.dpToPx(context, 48);
        setMinimumHeight(buttonSize);

        leftButton = createButton(context);
        LayoutParams leftParams = new LayoutParams(buttonSize, buttonSize);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftButton, leftParams);

        // rightButton2 is added first, so rightButton1 sits at the far right with rightButton2 to
        // its left.
        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightButton2 = createButton(context);
        rightButton2.setVisibility(GONE);
        rightLayout.addView(rightButton2, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        rightButton1 = createButton(context);
        rightButton1.setVisibility(GONE);
        rightLayout.addView(rightButton1, new LinearLayout.LayoutParams(buttonSize, buttonSize));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightLayout, rightParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setOnClickListener(this);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // A margin of two button widths on each side (288 px at density 3.0) keeps a long title
        // clear of the buttons; beyond that it is cut with an ellipsis.
        titleParams.leftMargin = buttonSize * 2;
        titleParams.rightMargin = buttonSize * 2;
        // Added last, so it is drawn above the buttons if they ever overlap.
        addView(titleView, titleParams);
    }

    private ImageView createButton(Context context) {
        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER);
        // All buttons share this view as their listener; onClick tells them apart by identity.
        button.setOnClickListener(this);
        return button;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftDrawable(int resId) {
        leftButton.setImageResource(resId);
    }

    public void setRightDrawable(int resId) {
        // Sets only the outer right button and makes it visible; the inner one keeps its state.
        rightButton1.setImageResource(resId);
        rightButton1.setVisibility(VISIBLE);
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped.
        if (listener == null) {
            return;
        }
        // Reference comparison works because each child was created once, in the constructor.
        if (v == leftButton) {
            listener.onLeftBtnClicked();
        } else if (v == rightButton1) {
            listener.onRightBtn1Clicked();
        } else if (v == rightButton2) {
            listener.onRightBtn2Clicked();
        } else if (v == titleView) {
            listener.onTitleClicked();
        }
    }
}
