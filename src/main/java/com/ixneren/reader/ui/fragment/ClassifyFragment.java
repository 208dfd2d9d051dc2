/*
 * Shows book categories as tabs; each tab page is a two-column grid of subcategories, and tapping
 * one opens a category list screen. The category list is fetched from the network and cached in
 * the categories field. refreshCategories or a retry can empty that cache to force a new fetch,
 * but only while the tab view exists. Selecting a tab tells an IndexActivity host whether the
 * first tab is showing and reports the first three tabs.
 */
package com.ixneren.reader.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ClassifyListActivity;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.base.BaseLoadingFragment;
import com.ixneren.reader.ui.util.CoverImageLoader;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.SpaceItemDecoration;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.reader.ui.widget.recycler.tab.CommonTabView;
import com.ixneren.reader.ui.widget.recycler.tab.TabPagerAdapter;
import com.ixneren.readerapi.beans.respBody.CategoryInfoRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.dialog.LoadingDialog;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.DensityUtil;

import java.util.List;

public class ClassifyFragment extends BaseLoadingFragment implements CommonTabView.OnTabSelectedListener {
    private CommonTabView tabView;
    private CategoryPagerAdapter categoryAdapter;
    /**
     * Set while the content view exists; refreshCategories does nothing otherwise.
     */
    private boolean tabLoaded;
    /**
     * Cached response list; it is emptied in place when a refresh is forced.
     */
    private List<CategoryInfoRespBody.CategorysBean> categories;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        tabView = (CommonTabView) inflater.inflate(R.layout.frag_classify_layout, container, false);
        tabView.setOnCommonTabListener(this);
        // Tab padding of 80dp, converted to pixels for this screen.
        tabView.setTabPadding((int) DensityUtil.dpToPx(context, 80.0F));
        tabView.setLineVisible(false);
        tabLoaded = true;
        refreshCategories(true);
        return tabView;
    }

    @Override
    protected void onRetry() {
        updateCategories(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabLoaded = false;
    }

    public void refreshCategories(boolean categoryUpdated) {
        if (tabLoaded) updateCategories(categoryUpdated);
    }

    private void updateCategories(boolean categoryUpdated) {
        // A forced refresh empties a non-empty cache, so the check below falls through to a fetch.
        // With five cached categories, refreshCategories(true) clears them and requests again,
        // while refreshCategories(false) redraws from the five.
        if (categoryUpdated && categories != null && !categories.isEmpty()) {
            categories.clear();
            if (categoryAdapter != null) categoryAdapter.notifyDataSetChanged();
        }
        if (categories != null && !categories.isEmpty()) showCategories(categories);
        else fetchCategories();
    }

    private void fetchCategories() {
        // Content is hidden while the request runs behind a loading dialog.
        hideAllViews();
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_CATEGORY_INFO);
        NetworkRequest request = new NetworkRequest(null, requestInfo, CategoryInfoRespBody.class);
        LoadingDialog dialog = new LoadingDialog(activity);
        NetworkManager.getInstance().enqueueRequestWithDialog(dialog, request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                CategoryInfoRespBody body = (CategoryInfoRespBody) response.getData();
                // A missing body shows the no-result view. A body with an empty list still reaches
                // showContent, while showCategories leaves the tabs unchanged.
                if (body == null) {
                    showNoResult();
                } else {
                    categories = body.categorys;
                    showCategories(categories);
                    showContent();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
                // Errors end on the same no-result view as a missing body.
                hideNoResult();
                showNoResult();
            }
        });
    }

    private void showCategories(List<CategoryInfoRespBody.CategorysBean> categories) {
        // A null or empty list leaves the current tabs in place; otherwise a new pager adapter
        // replaces the old one and is set on the tab view with position 0.
        if (categories != null && !categories.isEmpty()) {
            categoryAdapter = new CategoryPagerAdapter(categories, context);
            tabView.setData(categoryAdapter, 0);
        }
    }

    @Override
    public void onTabSelected(int position) {
        updateFirstPosition(position);
        reportTabSelected(position);
    }

    private void reportTabSelected(int position) {
        // Only the first three tabs are reported; other positions send nothing.
        switch (position) {
            case 0:
                ReportTracker.report("1006", "1-1");
                break;
            case 1:
                ReportTracker.report("1006", "1-2");
                break;
            case 2:
                ReportTracker.report("1006", "1-3");
                break;
        }
    }

    private void updateFirstPosition(int position) {
        if (activity instanceof IndexActivity) {
            if (position == 0) ((IndexActivity) activity).setAtFirstPosition(true);
            else ((IndexActivity) activity).setAtFirstPosition(false);
        }
    }

    public boolean isAtFirstTab() {
        // Before the tab view exists, the fragment counts as being at its first tab.
        return tabView == null || tabView.isAtFirstTab();
    }

    /**
     * Builds one page per category; itemView, recyclerView, subAdapter and currentCategory refer
     * only to the page created most recently.
     */
    static class CategoryPagerAdapter extends TabPagerAdapter<CategoryInfoRespBody.CategorysBean> {
        private Context context;


        private View itemView;

        private RecyclerView recyclerView;

        private SubCategoryAdapter subAdapter;
        private CategoryInfoRespBody.CategorysBean currentCategory;

        public CategoryPagerAdapter(List<CategoryInfoRespBody.CategorysBean> categoryInfoBeans, Context context) {
            super(categoryInfoBeans);
            this.context = context;
        }

        @Override
        protected void onPageInstantiated(int position) {

        }


        @Override
        protected View createView(int position) {
            // Each page inflates its own layout and gets an adapter over that category's sub list.
            itemView = LayoutInflater.from(context).inflate(R.layout.frag_classify_item_layout, null);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_content);
            setupRecyclerView();
            currentCategory = getItem(position);
            subAdapter = new SubCategoryAdapter(context, currentCategory.sub);
            recyclerView.setAdapter(subAdapter);
            return itemView;
        }

        private void setupRecyclerView() {
            // Two columns, matching the span count given to the spacing decoration; both gaps are
            // 10dp converted to pixels.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            int horizontalSpan = (int) DensityUtil.dpToPx(context, 10.0F);
            int verticalSpan = (int) DensityUtil.dpToPx(context, 10.0F);//返回纵向间距
            recyclerView.addItemDecoration(new SpaceItemDecoration(2, verticalSpan, horizontalSpan, false));
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Binds each subcategory to a card and opens its list screen on tap; the view fields hold only
     * the row bound last.
     */
    static class SubCategoryAdapter extends CommonAdapter<CategoryInfoRespBody.CategorysBean.SubBeanX> implements CommonAdapter.OnItemClickListener {
        private TextView nameView;
        private TextView descView;
        private ImageView coverView;

        public SubCategoryAdapter(Context context, List<CategoryInfoRespBody.CategorysBean.SubBeanX> items) {
            super(context, items, R.layout.frag_classify_item_info_layout);
        }

        @Override
        public void convert(ViewHolder viewHolder, CategoryInfoRespBody.CategorysBean.SubBeanX subBeanX, int position) {
            nameView = (TextView) viewHolder.getView(R.id.tv_name);
            descView = (TextView) viewHolder.getView(R.id.tv_desc);
            coverView = (ImageView) viewHolder.getView(R.id.iv_book_img);
            CategoryInfoRespBody.CategorysBean.SubBeanX subCategory = getItem(position);
            TextSpanHelper.setText(nameView, "", "", subCategory.name);
            TextSpanHelper.setText(descView, "", "", joinSubNames(subCategory.sub));
            // The cover is loaded only when an image URL is present; otherwise the recycled cover
            // view is not touched.
            if (!TextUtils.isEmpty(subCategory.imgUrl))
                CoverImageLoader.displayCover(subCategory.imgUrl, coverView);
            this.setOnItemClickListener(this);
        }

        /**
         * Joins sub names with | by appending each name and a separator, then cutting the last
         * character: names A and B build A|B| and return A|B. Returns null when ListUtils reports
         * the list empty.
         */
        public String joinSubNames(List<CategoryInfoRespBody.CategorysBean.SubBeanX.SubBean> subBeans) {
            String names = null;
            if (!ListUtils.isEmpty(subBeans)) {
                StringBuffer namesSb = new StringBuffer();
                for (CategoryInfoRespBody.CategorysBean.SubBeanX.SubBean subBean : subBeans) {
                    namesSb.append(subBean.name);
                    namesSb.append("|");
                }
                names = namesSb.toString().substring(0, namesSb.length() - 1);
            }
            return names;
        }

        @Override
        public void onItemClick(Object data, View view, int position) {
            // Passes the subcategory's name, its id and the whole subcategory object to
            // ClassifyListActivity, reporting the id before the screen starts.
            CategoryInfoRespBody.CategorysBean.SubBeanX subBeanX = getItem(position);
            Intent intent = new Intent(context, ClassifyListActivity.class);
            intent.putExtra("title", subBeanX.name);
            intent.putExtra("flid", subBeanX.id);
            intent.putExtra("categoryList", subBeanX);
            ReportTracker.report("1007", "", subBeanX.id);
            context.startActivity(intent);
        }
    }
}
