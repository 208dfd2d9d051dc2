/*
 * Shows the result of claiming a novice gift package. It sets a background chosen by gift type,
 * title text, detail text and a button label from the response, and a three-column grid of
 * recommended books. The details button opens the response's pop URL, and tapping a grid item
 * opens that book's detail page; both report and dismiss, while the close icon only dismisses. The
 * data comes from the AwardGiftRespBody set in newInstance and is bound once in initViews, after
 * the views and the layout manager are set up.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.adapter.ReceiveSuccessAdapter;
import com.ixneren.reader.ui.util.ListUtils;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.readerapi.beans.respBody.AwardGiftRespBody;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.report.ReportTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手礼包领取成功弹出框
 */
 public class NoviceReceiveSuccessDialog extends com.iwanvi.common.dialog.BaseDialogFragment {
    private AwardGiftRespBody body;

    private LinearLayout rootLayout;
    private TextView titleView;
    private TextView detailsView;
    private Button detailsButton;
    private RecyclerView recyclerView;

    /**
     * A copy of the response's book list; the adapter shows it and the item click indexes into it,
     * so both use the same order.
     */
    private List<AwardGiftRespBody.PopMallBean> popMallList;
    private BaseQuickAdapter adapter;

    private boolean isListReady = true;

    public static NoviceReceiveSuccessDialog newInstance(AwardGiftRespBody body){
        NoviceReceiveSuccessDialog dialog = new NoviceReceiveSuccessDialog();
        dialog.setBody(body);
        dialog.cancelable = true;
        dialog.canceledOnTouchOutside = false;
        return dialog;
    }

    private void setBody(AwardGiftRespBody body){
        this.body = body;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_novice_package_receive_success;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Recreated on every view build, so a rebuilt view starts from an empty copy.
        popMallList = new ArrayList<>();
        titleView = (TextView) findView(R.id.tv_receive_title);
        detailsView = (TextView) findView(R.id.tv_receive_details);
        detailsButton = (Button) findView(R.id.btn_receive_details);
        recyclerView = (RecyclerView) findView(R.id.rv_receive_list);
        rootLayout = (LinearLayout) findView(R.id.llyt_receive_layout);

        // Three columns, so six books fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        bindButtons();
        bindData();
    }


    private void bindButtons(){
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no body or no pop URL the button does nothing, not even dismiss.
                if (body != null && !TextUtils.isEmpty(body.popUrl)) {
                    ScreenLauncher.openUrl(getActivity(), body.popUrl);
                    ReportTracker.report("2042", "1-1"); // 查看礼包内容

                    dismiss();
                }
            }
        });

        findView(R.id.iv_common_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void bindData(){
        if (body != null) {
            // An empty gift type keeps the layout's background; "0" picks the VIP image and any
            // other value the coupon image.
            if (!TextUtils.isEmpty(body.giftType)) {
//                0为会员 1为礼券
                if (body != null && TextUtils.equals("0", body.giftType)) {
                    rootLayout.setBackgroundResource(R.drawable.icon_receive_vip_success);
                } else {
                    rootLayout.setBackgroundResource(R.drawable.icon_receive_money_success);
                }
            }

            TextSpanHelper.setText(titleView, "", "", body.msg);
            TextSpanHelper.setText(detailsView, "", "", body.popTitle);
            TextSpanHelper.setText(detailsButton, "", "", body.popButtonDesc);
            // An adapter is built only for a non-empty book list.
            if (body.popMall != null && ListUtils.isNotEmpty(body.popMall)) {
                popMallList.clear();
                popMallList.addAll(body.popMall);
                adapter = new ReceiveSuccessAdapter(R.layout.item_receive_novice_package, popMallList);
                adapter.openLoadAnimation();
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // position comes from the adapter built on popMallList, so it indexes the
                        // same entry that was tapped.
                        String bookId = popMallList.get(position).bookId;
                        ReportTracker.report("2042", "1-2");
                        // An empty book id still reports the tap but opens nothing and leaves the
                        // dialog showing.
                        if (popMallList.get(position) != null && !TextUtils.isEmpty(bookId)) {
                            ScreenLauncher.openUrl(getActivity(), UrlManager.getBookDetailUrl(bookId));
                            dismiss();
                        }
                    }
                });
            }
            // When the response had no books, adapter is still null here and the grid stays empty.
            recyclerView.setAdapter(adapter);
        }

    }
}
