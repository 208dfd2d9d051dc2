/*
 * Horizontal RecyclerView that shows a row of tab titles, marks one as selected and spreads the
 * titles across the screen when they fit. setData measures the titles at 14 sp to pick the gap
 * between them, creates or refreshes the adapter, then selects the start tab. Selection clears
 * every tab's flag, sets the chosen one, may scroll the strip and redraws. The adapter writes half
 * the gap as each title's left and right margin and colours the selected title; clicks select the
 * tab first and then go to the outer listener.
 */
package com.ixneren.reader.ui.widget.recycler.tab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.iwanvi.common.utils.DensityUtil;

import java.util.List;

/**
 * 标签页切换的View.
 */

public class TabSwitchView extends RecyclerView {
    private Context context;
    private TabAdapter adapter;
    private List<TabItem> tabs;
    private int padding;
    private LinearLayoutManager layoutManager;
    private int itemSpacing;
    /**
     * Screen width minus left and right padding: the width titles and gaps are fitted into.
     */
    private int availableWidth;
    /**
     * Taken from the screen size rather than this view's measured width, so it is fixed at
     * construction.
     */
    private float totalWidth;
    /**
     * Last position scrollToItem handled; -1 until a tab that is laid out gets selected, and
     * compared with the new position to tell the direction.
     */
    private int lastPosition = -1;
    /**
     * Horizontal midpoint of the screen in px, used to tell whether a selected tab lies in the
     * left or right half.
     */
    private float center;
    private Rect bounds;
    private Paint textPaint;

    public interface OnItemClickListener {
        void onItemClick(TabItem bean, View view, int position);
    }

    public TabSwitchView(Context context) {
        this(context, null);
    }

    public TabSwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bounds = new Rect();

        textPaint = new Paint();
        //TEXT_SIZE unit is sp, convert to px, and then set
        int textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        // calculateItemSpacing measures titles with this paint, so its gap fits the drawn titles
        // only when they are drawn at this size too.
        textPaint.setTextSize(textSize);

        initView();
    }

    private CommonAdapter.OnItemClickListener adapterClickListener = new CommonAdapter.OnItemClickListener<TabItem>() {
        @Override
        public void onItemClick(TabItem tabItem, View view, int position) {
            // The strip updates its own selection even when no outer listener is set.
            TabSwitchView.this.setCurrentItem(position);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(tabItem, view, position);
            }
        }
    };

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        int size = 20;
        // Padding and gap both start at 20 dp.
        padding = (int) DensityUtil.dpToPx(context, size);
        itemSpacing = (int) DensityUtil.dpToPx(context, size);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        totalWidth = DensityUtil.getScreenSize().first;
        center = totalWidth * 0.5f;
        // totalWidth must already be set here, since availableWidth is derived from it.
        setItemPadding(padding);
    }

    public void setItemPadding(int p) {
        padding = p;
        setPadding(padding, 0, padding, 0);
        // For example, a 1080 px screen with 60 px padding gives 1080 - 120 = 960 px.
        availableWidth = (int) (totalWidth - (padding * 2));
        if (null != adapter){
            // Items are redrawn, but itemSpacing still reflects the old availableWidth until
            // setData runs again.
            adapter.notifyDataSetChanged();
        }
    }

    public void setData(List<TabItem> tabItems, int position) {
        this.tabs = tabItems;
        // The gap must be known before items are bound, because convert reads itemSpacing for the
        // margins.
        calculateItemSpacing(tabItems);
        setupAdapter();
        // setCurrentItem calls the adapter, so it has to run after setupAdapter.
        setCurrentItem(position);
        if (null != itemClickListener) {
            // The start tab is reported with a null view, so listeners cannot rely on the view
            // argument; position must be a valid index into tabItems.
            itemClickListener.onItemClick(tabItems.get(position), null, position);
        }
    }

    /**
     * If all names plus the default gaps fit, the leftover width is shared evenly. For example,
     * 960 px available and names totalling 300 px across 3 tabs gives (960-300)/3 = 220 px.
     * Otherwise the default gaps stay and the strip scrolls. tabs must hold at least one item.
     * Each call starts from the default gap, not from a gap an earlier call widened.
     */
    private void calculateItemSpacing(List<TabItem> tabs) {
        itemSpacing = (int) DensityUtil.dpToPx(context, 20);
        Rect bounds = new Rect();
        int textWidth = 0;
        for (TabItem tab : tabs) {
            String name = tab.getTabName();
            textPaint.getTextBounds(name, 0, name.length(), bounds);
            textWidth += bounds.width();
        }
        if ((tabs.size() - 1) * itemSpacing + textWidth <= availableWidth) {
            // Integer division drops the remainder, e.g. 661 px over 3 tabs gives 220 px each,
            // leaving 1 px unused.
            itemSpacing = (availableWidth - textWidth) / tabs.size();
        }
    }

    private void setupAdapter() {
        // The adapter is created once; later calls hand the new list to it instead.
        if (null == adapter) {
            adapter = new TabAdapter(context, tabs);
            adapter.setOnItemClickListener(adapterClickListener);
            setAdapter(adapter);
        } else {
            adapter.setData(tabs, true);
        }
    }

    public void setCurrentItem(int position) {
        // Out-of-range positions are ignored, leaving the previous selection and scroll as they
        // were.
        if (position >= 0 && position < tabs.size()) {
            // At most one tab is selected, so every flag is cleared before the new one is set.
            clearSelection();
            if (tabs.get(position) != null){
                tabs.get(position).setSelected(true);
                scrollToItem(position);
            }
            // Rebinding every item redraws both the old and the new selected title.
            adapter.notifyDataSetChanged();
        }
    }

    private void clearSelection() {
        if (null == tabs || ListUtils.isEmpty(tabs))
            return;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(false);
        }
    }

    private void scrollToItem(int position) {
        // findViewByPosition returns null for a tab that is not laid out; then nothing scrolls and
        // lastPosition keeps its old value.
        View view = layoutManager.findViewByPosition(position);
        if (view != null) {
            // 选中项位于右半部分且向右切换时，向右滚动
            if (view.getLeft() >= center && lastPosition < position) {
                // The distance grows with the index: 20 dp times position, e.g. 60 dp for the tab
                // at position 3.
                smoothScrollBy((int) DensityUtil.dpToPx(context, 20) * position, 0);
            }
            // 选中项位于左半部分且向左切换时，向左滚动
            if (view.getRight() <= center && lastPosition > position) {
                smoothScrollBy(-(int) DensityUtil.dpToPx(context, 20) * position, 0);
                if (position == 0){
                    // Returning to the first tab also scrolls until position 0 is in view.
                    smoothScrollToPosition(0);
                }
            }

            lastPosition = position;
        }
    }

    /**
     * Binds one title per tab, reading the outer view's itemSpacing and each item's selected flag.
     */
    class TabAdapter extends CommonAdapter<TabItem> {
        public TabAdapter(Context context, List<TabItem> data) {
            super(context, data, R.layout.common_tab_title_layout);
        }

        @Override
        public void convert(com.ixneren.reader.ui.widget.recycler.ViewHolder holder, TabItem item, int position) {
            TextView title = (TextView) holder.getView(R.id.tv_name);
            ImageView smallDot = (ImageView) holder.getView(R.id.iv_smooth);
            title.setText(item.getTabName());
            if (item.isSelected()) {
                // A selected title uses a colour resource and shows the dot; others use a fixed
                // colour and hide it, and INVISIBLE keeps the dot's space so titles do not shift.
                title.setTextColor(context.getResources().getColor(R.color.rank_horizontal_title_selected_color));
                smallDot.setVisibility(VISIBLE);
            } else {
                title.setTextColor(Color.parseColor("#4A4A4A"));
                smallDot.setVisibility(INVISIBLE);
            }
            // The title's params are cast to RelativeLayout params, so its parent must be a
            // RelativeLayout. Half the gap on each side puts neighbouring titles one full gap
            // apart: a 220 px gap gives 110 px margins.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
            params.leftMargin = itemSpacing / 2;
            params.rightMargin = itemSpacing / 2;
            title.setLayoutParams(params);
        }

        @Override
        protected LayoutParams createLayoutParams() {
            // Items wrap their content, so each tab is as wide as its title plus margins.
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
    }


}
