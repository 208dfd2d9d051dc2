/*
 * A base screen for the user's paged records. A subclass gives the title, the request path and the
 * response class, plus an adapter and the readers for the page total and the rows. Every load goes
 * through loadPage with a page number from 1: the first load, a pull-down refresh and the reload
 * button ask for page 1, while onLoadMore asks for the page after the one the list last reported.
 * One callback handles all pages, updating the page info and the rows, and it shows the no-result
 * view only when the list has no rows.
 */
package com.ixneren.reader.ui;

import android.os.Bundle;
import android.view.View;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.NumberUtils;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.EasyRecyclerView;
import com.ixneren.readerapi.beans.reqBody.ChargeRecordReqBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.activity.SlidingBackActivity;
import com.iwanvi.common.view.CommLoadingNoResultLayout;

import java.util.List;

/**
 * A record screen: the user's records page by page (pageIndex from 1), newest first; pulling
 * down loads the first page again, reaching the last row loads the next.
 */
public abstract class RecordListActivity<T> extends SlidingBackActivity implements EasyRecyclerView.RefreshListener {

    private EasyRecyclerView recyclerView;
    private CommLoadingNoResultLayout noResultLayout;
    private BaseEasyAdapter<T> adapter;
    private final String title;
    private final WebParamaters recordPath;
    /**
     * The class the network layer fills from the response; getPageTotal and getRecords receive it
     * as an Object, so it must match the subclass's casts.
     */
    private final Class<?> bodyClass;

    protected RecordListActivity(String title, WebParamaters recordPath, Class<?> bodyClass) {
        this.title = title;
        this.recordPath = recordPath;
        this.bodyClass = bodyClass;
    }

    protected abstract BaseEasyAdapter<T> createAdapter();

    protected abstract String getPageTotal(Object body);

    protected abstract List<T> getRecords(Object body);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_record_layout);
        recyclerView = (EasyRecyclerView) findViewById(R.id.erv_records);
        noResultLayout = (CommLoadingNoResultLayout) findViewById(R.id.comm_no_result);
        noResultLayout.setOnCommNoResultListener(new CommLoadingNoResultLayout.OnNoResultListener() {
            @Override
            public void onReload() {
                onRefresh();
            }
        });
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRecyclerRefreshListener(this);
        showLoading();
        // The first load is page 1, the same request that onRefresh and the reload button make.
        loadPage(1);
        setTitle(title);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onLoadMore() {
        // The page index comes from the last setPageInfo call, so after page 2 has loaded, the
        // next load asks for page 3.
        loadPage(recyclerView.getPageIndex() + 1);
    }

    private void loadPage(final int page) {
        ChargeRecordReqBody body = new ChargeRecordReqBody();
        body.pageIndex = String.valueOf(page);
        NetworkRequest request = new NetworkRequest(body, new RequestInfo(recordPath), bodyClass);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                Object data = response.getData();
                finishLoading();
                if (data != null) {
                    // The page total is parsed from the body's string, and the page just loaded
                    // becomes the list's current page.
                    recyclerView.setPageInfo(NumberUtils.parseNumber(getPageTotal(data)), page);
                    // The flag is true only for page 1, telling the adapter that a refresh is
                    // starting, not a following page.
                    adapter.setData(getRecords(data), page == 1);
                }
                // Checked after the update, so a success with no rows shows "暂无记录".
                if (adapter.hasData()) {
                    noResultLayout.reset();
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    noResultLayout.setNoResultText("暂无记录");
                    showNoResult();
                }
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                finishLoading();
                // On a failed load the rows already shown stay; the server's error text shows only
                // when the list is empty.
                if (!adapter.hasData()) {
                    noResultLayout.setNoResultText(error.msg);
                    showNoResult();
                }
            }
        });
    }

    /**
     * Ends both the refresh and the load-more indicators, because either one may have started this
     * load.
     */
    private void finishLoading() {
        dismissLoading();
        recyclerView.refreshComplete();
        recyclerView.loadComplete();
    }

    private void showNoResult() {
        recyclerView.setVisibility(View.GONE);
        noResultLayout.showNoResult();
    }
}
