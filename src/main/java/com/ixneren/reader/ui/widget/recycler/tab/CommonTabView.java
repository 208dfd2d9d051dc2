/*
 * Keeps a tab strip and a ViewPager, both inflated from one layout, in step with each other. A tab
 * click moves the pager, and each page change (from a swipe or from that click) marks the matching
 * tab selected and reports the position to the optional listener. setData gives both children
 * their items and start position, and the strip's selection code reads that list, so it comes
 * before any page change.
 */
package com.ixneren.reader.ui.widget.recycler.tab;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.TXTmfxs.singlebook.R;

public class CommonTabView extends RelativeLayout implements ViewPager.OnPageChangeListener, TabSwitchView.OnItemClickListener {
    private TabSwitchView      tabSwitchView;
    private View               lineView;
    private ViewPager          viewPager;
    private Context            context;
    private OnTabSelectedListener listener;

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public CommonTabView(Context context) {
        this(context, null);
    }

    public CommonTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflateLayout();
    }

    public void setOnCommonTabListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    private void inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.common_tab_layout, this);
        // bindViews looks the children up inside this view, so it must follow the inflate call or
        // findViewById finds nothing.
        bindViews();
    }

    private void bindViews() {
        tabSwitchView = (TabSwitchView) findViewById(R.id.tab_switcher);
        lineView = findViewById(R.id.v_line);
        tabSwitchView.setOnItemClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // A tab click only moves the pager, so its resulting page change also reaches here and
        // selects the tab.
        tabSwitchView.setCurrentItem(position);
        if (null != listener) {
            listener.onTabSelected(position);
        }
    }

    public void setTabPadding(int padding) {
        tabSwitchView.setItemPadding(padding);
    }

    public void setLineVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the line's space in the layout.
        lineView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setData(TabPagerAdapter adapter, int firstChooseTab) {
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(firstChooseTab);
        // The strip reports the start tab to its click listener, which is this view, so the pager
        // is set to firstChooseTab a second time.
        tabSwitchView.setData(adapter.getItems(), firstChooseTab);
        if (null != listener) {
            listener.onTabSelected(firstChooseTab);
        }
    }

    @Override
    public void onItemClick(TabItem tabItem, View view, int position) {
        viewPager.setCurrentItem(position);
    }

    public boolean isAtFirstTab() {
        // A missing pager counts as being on the first tab.
        return null == viewPager || viewPager.getCurrentItem() == 0;
    }
}
