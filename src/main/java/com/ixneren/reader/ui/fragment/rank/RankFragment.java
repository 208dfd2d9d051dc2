/*
 * Loads the rank titles once per created view and, when they arrive, builds a horizontal title
 * list and a pager with one RankView per title. The two stay in step through each title's isCheck
 * flag: a title click moves the pager, and every page change rewrites the flags so that only the
 * current page's title is checked before the list redraws. The pager field is cleared when the
 * view is destroyed, and the network callback checks it before building anything.
 */
package com.ixneren.reader.ui.fragment.rank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.widget.recycler.CommonAdapter;
import com.ixneren.reader.ui.widget.recycler.tab.TabPagerAdapter;
import com.ixneren.readerapi.beans.entity.RankTopItem;
import com.ixneren.readerapi.beans.respBody.RankTitleRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

/**
 * The rankings page of the main screen: the rank titles (GET_RANK_TITLES) in a horizontal strip
 * above a pager with one RankView per title, which shows that title's ranks from the first.
 */
public class RankFragment extends Fragment {

    private RecyclerView topList;
    private ViewPager pager;
    private List<RankTopItem> titles;
    private RankTopAdapter topAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_rank_layout, container, false);
        topList = (RecyclerView) root.findViewById(R.id.rv_rank_top);
        topList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        pager = (ViewPager) root.findViewById(R.id.vp_rank);
        // Added before the titles arrive; it can only fire once showTitles has set the pager's
        // adapter, and by then titles and topAdapter are set.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // For example, selecting page 2 of four titles leaves the flags false, false,
                // true, false.
                for (int i = 0; i < titles.size(); i++) {
                    titles.get(i).isCheck = i == position;
                }
                topAdapter.notifyDataSetChanged();
            }
        });
        loadTitles();
        return root;
    }

    private void loadTitles() {
        RequestInfo requestInfo = new RequestInfo(WebParamaters.GET_RANK_TITLES);
        NetworkRequest request = new NetworkRequest(null, requestInfo, RankTitleRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                RankTitleRespBody body = (RankTitleRespBody) response.getData();
                // An answer with no titles leaves the page empty. A null pager means the view was
                // destroyed in the meantime, so nothing is built on views that are gone.
                if (body != null && body.titles != null && !body.titles.isEmpty() && pager != null) {
                    showTitles(body.titles);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo, Object data) {
                // Any error only shows a toast; no retry is made.
                ToastUtils.showToast("网络异常，请稍后重试");
            }
        });
    }

    private void showTitles(List<RankTopItem> items) {
        titles = items;
        // The first title is checked to match the pager, which starts on page 0. The non-empty
        // check in loadTitles keeps get(0) within range.
        titles.get(0).isCheck = true;
        topAdapter = new RankTopAdapter(getActivity(), titles);
        topAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener<RankTopItem>() {
            @Override
            public void onItemClick(RankTopItem item, View view, int position) {
                pager.setCurrentItem(position);
            }
        });
        topList.setAdapter(topAdapter);
        // Page views are built by createView as the pager asks for them; onPageInstantiated adds
        // nothing.
        pager.setAdapter(new TabPagerAdapter<RankTopItem>(titles) {
            @Override
            protected void onPageInstantiated(int position) {
            }

            @Override
            protected View createView(int position) {
                RankView rankView = new RankView(getActivity());
                // Each page gets its own title's ranks and then selectRank with that title's name.
                rankView.setLeftItems(getItem(position).ranks);
                rankView.selectRank(getItem(position).name);
                return rankView;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a network answer arriving after the view is gone is ignored; the other
        // view fields stay set.
        pager = null;
    }
}
