package com.ixneren.reader.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.readerapi.beans.entity.Tab;
import com.iwanvi.common.utils.DensityUtil;

/**
 * A row of equally wide tab titles over a ViewPager. The selected title is coloured and
 * underlined; a tab whose Tab.showDot is set carries a red dot.
 */
public class TabSwitcher extends LinearLayout {

    public interface OnTabSwitchListener {
        void onTabSwitched(String title, int index, boolean manual);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#53c4ff");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private Tab[] tabs = new Tab[0];
    private ViewPager viewPager;
    private OnTabSwitchListener listener;
    private int currentIndex;
    private boolean switchingInCode;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabSwitcher(Context context) {
        this(context, null);
    }

    public TabSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setOnTabSwitchListener(OnTabSwitchListener listener) {
        this.listener = listener;
    }

    public void setTitles(Tab[] titles) {
        tabs = titles == null ? new Tab[0] : titles;
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setText(tabs[i].title);
            if (tabs[i].showDot) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(Color.RED);
                int size = (int) DensityUtil.dpToPx(getContext(), 6);
                dot.setSize(size, size);
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null, dot, null);
            }
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index, true, true);
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (currentIndex >= tabs.length) {
            currentIndex = 0;
        }
        markSelected();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                markSelected();
                if (listener != null && position < tabs.length) {
                    listener.onTabSwitched(tabs[position].title, position, !switchingInCode);
                }
            }
        });
    }

    public void setCurrentTab(int index, boolean anim) {
        select(index, anim, false);
    }

    private void select(int index, boolean anim, boolean manual) {
        if (index < 0 || index >= tabs.length) {
            return;
        }
        currentIndex = index;
        markSelected();
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            switchingInCode = !manual;
            viewPager.setCurrentItem(index, anim);
            switchingInCode = false;
        } else if (manual && listener != null) {
            listener.onTabSwitched(tabs[index].title, index, true);
        }
    }

    private void markSelected() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setTextColor(i == currentIndex ? COLOR_SELECTED : COLOR_NORMAL);
            tv.setSelected(i == currentIndex);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View child = getChildAt(currentIndex);
        if (child != null) {
            float h = DensityUtil.dpToPx(getContext(), 2);
            float inset = child.getWidth() / 4f;
            canvas.drawRect(child.getLeft() + inset, getHeight() - h, child.getRight() - inset, getHeight(), indicatorPaint);
        }
    }
}
