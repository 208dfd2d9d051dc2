package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iwanvi.common.utils.DensityUtil;

/**
 * One pay way in a row: its icon and its name.
 */
public class PayWayLayout extends LinearLayout {
    private ImageView iconView;
    private TextView nameView;

    public PayWayLayout(Context context) {
        this(context, null);
    }

    public PayWayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) DensityUtil.dpToPx(context, 12.0F);
        setPadding(padding, padding, padding, padding);
        int iconSize = (int) DensityUtil.dpToPx(context, 24.0F);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        nameView = new TextView(context);
        nameView.setTextColor(0xff333333);
        nameView.setTextSize(15);
        LayoutParams nameParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = padding;
        addView(nameView, nameParams);
    }

    public void setPayWay(String name, int iconResId) {
        nameView.setText(name);
        iconView.setImageResource(iconResId);
    }
}
