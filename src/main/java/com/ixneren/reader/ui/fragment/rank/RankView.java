/*
 * Shows a two-pane ranking screen: rank categories on the left and a paged, load-more list of
 * books on the right for the selected category. Selecting a category sets selectedId, checks the
 * matching left row, resets the page and requests content. selectRank selects the first category,
 * and a left click selects the clicked one. Each response creates or updates the right adapter.
 * The needLoad flag lets a request through even when the right list already holds data.
 * setLeftItems must run before selectRank, so that there is a first id to select.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.IndexActivity;
import com.ixneren.reader.ui.widget.recycler.BaseEasyAdapter;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.EasyRecyclerView;
import com.ixneren.readerapi.beans.entity.BookContentObj;
import com.ixneren.readerapi.beans.entity.RankLeftItem;
import com.ixneren.readerapi.beans.reqBody.RankContentReqBody;
import com.ixneren.readerapi.beans.respBody.RankContentRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.dialog.LoadingDialog;
import com.iwanvi.common.network.CommUrlManager;

import java.util.ArrayList;
import java.util.List;

public class RankView extends LinearLayout implements BaseEasyAdapter.ItemClickListener {

    private Context context;
    private IndexActivity activity;
    private RecyclerView leftList;
    private EasyRecyclerView rightContent;
    private RankLeftAdapter leftAdapter;
    private RankContentAdapter contentAdapter;
    private List<RankLeftItem> leftItems = new ArrayList<>();
    /**
     * selectedId is the category whose content is requested and whose left row is checked.
     */
    private String rankName, selectedId;
    /**
     * When this is false and the right list already has data, loadContent sends no request.
     * Load-more and switchRank set it to true.
     */
    private boolean needLoad = false;
    private EasyRecyclerView.RefreshListener refreshListener = new EasyRecyclerView.RefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh ends at once without reloading anything.
            rightContent.refreshComplete();
        }

        @Override
        public void onLoadMore() {
            // Advances the page before requesting, because loadContent reads curpage from
            // getPageIndex.
            rightContent.nextPage();
            needLoad = true;
            requestContent("", selectedId);
        }
    };
    private CommonAdapter.OnItemClickListener leftClickListener = new CommonAdapter.OnItemClickListener<RankLeftItem>() {
        @Override
        public void onItemClick(RankLeftItem item, View view, int position) {
            switchRank(item.id);
        }
    };

    public RankView(Context context) {
        this(context, null);
    }

    public RankView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // activity stays null under any other host. It is what LoadingDialog show and hide
        // receive.
        if (context instanceof IndexActivity) {
            activity = (IndexActivity) context;
        }
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.frag_rank_pager_layout, this);
        leftList = (RecyclerView) findViewById(R.id.rv_left_title);
        rightContent = (EasyRecyclerView) findViewById(R.id.rv_right_content);
        rightContent.setOnRecyclerRefreshListener(refreshListener);
        leftList.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setLeftItems(List<RankLeftItem> items) {
        // The same list instance is cleared and refilled because leftAdapter was built on it. Null
        // or empty input leaves it empty.
        if (leftItems.size() > 0) {
            leftItems.clear();
        }
        if (items != null && items.size() > 0) {
            leftItems.addAll(items);
        }
        if (leftAdapter == null) {
            leftAdapter = new RankLeftAdapter(context, leftItems);
            leftAdapter.setOnItemClickListener(leftClickListener);
            leftList.setAdapter(leftAdapter);
        } else {
            leftAdapter.setData(leftItems, true);
        }
    }

    /**
     * The name is stored, but the first left category is selected whatever name is passed. The
     * right list then reloads from its first page.
     */
    public void selectRank(String rankName) {
        setRankName(rankName);
    }

    private void loadContent(String rankName, String id) {
        // With no forced load and data already shown, nothing is requested. For example, a second
        // selectRank before any switch keeps the current list.
        if (!needLoad && contentAdapter != null && contentAdapter.hasData()) {
            needLoad = false;
        } else {
            // The loading dialog shows only while the right list is empty, so later pages load
            // without it.
            if (contentAdapter == null || (contentAdapter != null && contentAdapter.getData().isEmpty())) {
                LoadingDialog.show(activity);
            }
            RankContentReqBody body = new RankContentReqBody();
            // curpage is the recycler's page index: refresh resets it and onLoadMore advances it.
            body.curpage = rightContent.getPageIndex();
            body.id = id;
            RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_RANK_CONTENT);
            NetworkRequest request = new NetworkRequest(body, requestInfo, RankContentRespBody.class);
            NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
                @Override
                public void onSuccess(NetworkResponse response) {
                    RankContentRespBody data = (RankContentRespBody) response.getData();
                    // A null body only hides the dialog and leaves the list as it was.
                    if (data != null) {
                        showContent(data);
                    }
                    LoadingDialog.hide(activity);
                }

                @Override
                public void onError(ErrorInfo errorInfo, Object data) {
                    LoadingDialog.hide(activity);
                }
            });
        }
    }

    private void showContent(RankContentRespBody data) {
        rightContent.setPageInfo(data.pageTotal, data.pageIndex);
        if (contentAdapter == null) {
            // The first response creates the adapter on the response's own list and routes its
            // clicks to onItemClick.
            contentAdapter = new RankContentAdapter(context, data.data);
            contentAdapter.setOnItemClickListener(this);
            rightContent.setAdapter(contentAdapter);
        } else {
            contentAdapter.setData(data.data, rightContent.isFirstPage());
        }
        rightContent.loadComplete();
    }

    private void requestContent(String rankName, String selectId) {
        loadContent(rankName, selectId);
    }

    private void refresh() {
        rightContent.resetPage();
        requestContent(rankName, selectedId);
    }


    private void updateLeftSelection() {
        // Clears every check, then checks each item whose id equals selectedId. TextUtils.equals
        // treats two nulls as equal.
        List<RankLeftItem> leftItems = clearLeftChecks(this.leftItems);
        for (int i = 0; i < leftItems.size(); i++) {
            RankLeftItem rankItem = leftItems.get(i);
            if (TextUtils.equals(rankItem.id, selectedId)) {
                rankItem.isCheck = true;
            }
        }
        // leftAdapter is null until setLeftItems has run.
        if(leftAdapter!=null){
            leftAdapter.notifyDataSetChanged();
        }
    }

    private List<RankLeftItem> clearLeftChecks(List<RankLeftItem> items) {
        for (int i = 0; i < items.size(); i++) {
            RankLeftItem rankItem = items.get(i);
            rankItem.isCheck = false;
        }
        return items;
    }

    private void setRankName(String rankName) {
        this.rankName = rankName;
        // With no left items, selectedId keeps its earlier value.
        if (leftItems.size() > 0) {
            this.selectedId = leftItems.get(0).id;
        }
        updateLeftSelection();
        refresh();
    }

    private void switchRank(String selectId) {
        selectedId = selectId;
        updateLeftSelection();
        // Forces the request even though the right list still holds the previous category's books.
        needLoad = true;
        refresh();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Looks up the book by position in the adapter's data and opens its detail URL built from
        // bid and the fixed "2045" argument.
        BookContentObj bookItem = contentAdapter.getData().get(position);
        ScreenLauncher.openUrl(context, CommUrlManager.getBookDetailUrl(bookItem.bid, "2045"));
    }
}
