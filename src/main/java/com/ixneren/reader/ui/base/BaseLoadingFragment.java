/*
 * Switches one screen between a progress area, a subclass-supplied content area and a no-result
 * panel with a reload button. onCreateView inflates the shared layout. setupViews then looks up
 * the three areas, asks the subclass for its content through createContentView and adds that
 * content to the content frame. Subclasses call showLoading, showContent or showNoResult as their
 * work proceeds, and a reload tap reaches them through onRetry. The view fields are set only in
 * onCreateView, so these calls must come after it.
 */
package com.ixneren.reader.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.CircularProgress;
import com.iwanvi.common.view.CommLoadingNoResultLayout;

/**
 * 在加载视图、内容视图和失败视图之间切换的Fragment
 */
public abstract class BaseLoadingFragment extends Fragment {
    /**
     * Both onAttach overloads fill these fields, so they are set whichever one the framework
     * calls.
     */
    protected Context context;
    protected Activity activity;
    private View rootView;

    private LinearLayout progressLayout;//进度条布局
    private CircularProgress progressView;
    private TextView loadingNameText;
    private FrameLayout contentLayout;//内容部分
    private CommLoadingNoResultLayout noResultLayout;//失败默认布局

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_common_loading_layout, container, false);
        setupViews(inflater);
        return rootView;
    }

    /**
     * Each show method sets all three visibilities, so exactly one area is visible whatever state
     * came before.
     */
    protected void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
    }

    protected void showContent() {
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        noResultLayout.setVisibility(View.GONE);
    }

    protected void showNoResult() {
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
    }

    protected void hideAllViews() {
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
    }

    private void setupViews(LayoutInflater inflater) {
        // The no-result and progress views are found first because createContentView may already
        // call showLoading (BatchPayDialog does).
        initNoResultLayout();
        initProgressViews();
        contentLayout = (FrameLayout) TextSpanHelper.findView(rootView, R.id.fl_content);
        contentLayout.addView(createContentView(inflater, contentLayout));
    }

    private void initProgressViews() {
        progressLayout = (LinearLayout) TextSpanHelper.findView(rootView, R.id.ll_progress_loading);
        progressView = (CircularProgress) TextSpanHelper.findView(rootView, R.id.cp_loading);
        loadingNameText = (TextView) TextSpanHelper.findView(rootView, R.id.tv_loading_name);
    }

    private void initNoResultLayout() {
        noResultLayout = (CommLoadingNoResultLayout) TextSpanHelper.findView(rootView, R.id.comm_no_result);
        noResultLayout.setOnCommNoResultListener(new CommLoadingNoResultLayout.OnNoResultListener() {
            @Override
            public void onReload() {
                //重试的回调
                onRetry();

            }
        });

        noResultLayout.setNoResultText(getDefaultNoResultText());
        noResultLayout.applyDefaults();
        noResultLayout.reset();
    }

    /**
     * Does nothing by default; subclasses override it to react to the reload button.
     */
    protected void onRetry() {

    }

    public void hideNoResult() {
        noResultLayout.dismiss();
    }

    /**
     * Null or empty messages are ignored, so the previous text stays; at first that text is
     * getDefaultNoResultText.
     */
    protected void setNoResultText(String error) {
        if (!TextUtils.isEmpty(error)) {
            noResultLayout.setNoResultText(error);
        }
    }

    protected String getDefaultNoResultText() {
        return "服务器异常，请稍后重试";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // activity is only replaced when the context really is an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    /**
     * Called once per onCreateView, after the progress and no-result views exist; the returned
     * view is added to fl_content, so it must not already have a parent.
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);
}
