/*
 * Shows one category's books in a paged list. onCreate reads the category id, wires the list's
 * refresh and load-more callbacks and loads the first page. The list view holds the page index,
 * which loadPage sends to the server; a reply's page total and index are stored back in the list,
 * and its rows go to the adapter together with whether this is the first page. Success and error
 * both clear the refresh and load-more indicators so the list can ask again.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.CoverImageLoader;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.EasyRecyclerView;
import com.ixneren.reader.ui.widget.recycler.ViewHolder;
import com.ixneren.readerapi.beans.reqBody.ClassifyDetailReqBody;
import com.ixneren.readerapi.beans.respBody.ClassifyDetailRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.UrlManager;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.activity.SlidingBackActivity;
import com.iwanvi.common.dialog.LoadingDialog;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

/**
 * The books of one category (extras "title", "flid"), page by page (GET_CATEGORY_DETAIL_INFO);
 * pulling down loads the first page again, the last row loads the next; a book opens its detail
 * page.
 */
public class ClassifyListActivity extends SlidingBackActivity implements EasyRecyclerView.RefreshListener,
        BaseEasyAdapter.ItemClickListener {

    /**
     * Besides showing rows, holds the paging position that loadPage reads.
     */
    private EasyRecyclerView listView;
    private BookAdapter adapter;
    /**
     * Sent with every page request.
     */
    private String flid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_classify_list_layout);
        setTitle(getIntent().getStringExtra("title"));
        flid = getIntent().getStringExtra("flid");
        listView = (EasyRecyclerView) findViewById(R.id.rv_classify_list);
        listView.setOnRecyclerRefreshListener(this);
        // Starts empty, so hasData is false until the first page arrives; that decides whether
        // loadPage shows a loading dialog.
        adapter = new BookAdapter(this, null);
        adapter.setOnItemClickListener(this);
        listView.setAdapter(adapter);
        loadPage();
    }

    private void loadPage() {
        ClassifyDetailReqBody body = new ClassifyDetailReqBody();
        body.flid = flid;
        // The index comes from the list view, so onRefresh and onLoadMore must move it before
        // calling loadPage.
        body.curpage = String.valueOf(listView.getPageIndex());
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_CATEGORY_DETAIL_INFO);
        NetworkRequest request = new NetworkRequest(body, requestInfo, ClassifyDetailRespBody.class);
        // Only a load into an empty list shows a loading dialog; later pages and refreshes rely on
        // the list's own indicators.
        LoadingDialog dialog = adapter.hasData() ? null : new LoadingDialog(this);
        NetworkManager.getInstance().enqueueRequestWithDialog(dialog, request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                ClassifyDetailRespBody data = (ClassifyDetailRespBody) response.getData();
                if (data != null) {
                    // Page total and index arrive as strings and are parsed before being stored in
                    // the list.
                    listView.setPageInfo(Integer.parseInt(data.pageTotal), Integer.parseInt(data.pageIndex));
                    adapter.setData(data.data, listView.isFirstPage());
                }
                // Both indicators are cleared whichever action started the request, and also when
                // data is null, so neither keeps spinning after a reply.
                listView.refreshComplete();
                listView.loadComplete();
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
                listView.refreshComplete();
                listView.loadComplete();
                // Rows already shown are kept; only a toast asking to try again later appears.
                ToastUtils.showToast("网络异常，请稍后重试");
            }
        });
    }

    @Override
    public void onRefresh() {
        // Back to the first page before reloading, so the reply is treated as the first page.
        listView.resetPage();
        loadPage();
    }

    @Override
    public void onLoadMore() {
        // Advances the list's page index before the request that uses it.
        listView.nextPage();
        loadPage();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Opens the book's detail web page by its id.
        ScreenLauncher.openUrl(this, UrlManager.getBookDetailUrl(adapter.getItem(position).bookid));
    }

    /**
     * Reuses the ranking list's row layout, filling title, author, state and cover from each book.
     */
    static class BookAdapter extends BaseEasyAdapter<ClassifyDetailRespBody.DataBean> {

        BookAdapter(Context context, List<ClassifyDetailRespBody.DataBean> data) {
            super(context, data);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.frag_rank_content_layout;
        }

        @Override
        protected void convert(ViewHolder holder, int position) {
            ClassifyDetailRespBody.DataBean book = getItem(position);
            ((TextView) holder.getView(R.id.tv_title)).setText(book.name);
            ((TextView) holder.getView(R.id.tv_author)).setText(book.author);
            ((TextView) holder.getView(R.id.tv_hot_num)).setText(book.bookState);
            ((TextView) holder.getView(R.id.tv_desc)).setText(book.i1);
            // Only a non-empty image address is passed to the cover loader.
            if (!TextUtils.isEmpty(book.img)) {
                CoverImageLoader.displayCover(book.img, (ImageView) holder.getView(R.id.iv_img));
            }
        }
    }
}
