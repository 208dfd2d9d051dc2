/*
 * Tells the user that a gift has been received and offers a details button that opens the gift's
 * detail screen through GiftDetailLauncher. The dialog can be cancelled with back but not by
 * touching outside it. Showing the dialog and opening the details each send a report.
 */
package com.ixneren.reader.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.GiftDetailLauncher;
import com.ixneren.readerapi.beans.respBody.RegistGiftRespBody;
import com.iwanvi.common.report.ReportTracker;

/**
 * 礼包领取提示框
 */
 public class GiftReceiveDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {
    private RegistGiftRespBody gift;
    private TextView descView;
    private Button detailsButton;

    /**
     * onClick reads the gift's id with no null check, so a gift must be set before the button can
     * be tapped.
     */
    public void setGift(RegistGiftRespBody gift) {
        this.gift = gift;
    }

    public static GiftReceiveDialog newInstance(RegistGiftRespBody gift) {
        GiftReceiveDialog dialog = new GiftReceiveDialog();
        dialog.setGift(gift);
        dialog.cancelable = true;
        dialog.canceledOnTouchOutside = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_gift_info_receive_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        descView = (TextView) findView(R.id.tv_desc);
        detailsButton = (Button) findView(R.id.btn_receive_details);
        detailsButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An empty gift id skips the launch and the report, but the dialog still closes.
        if (!TextUtils.isEmpty(gift.giftId)) {
            GiftDetailLauncher.open(gift.giftId, getActivity());
            ReportTracker.report("2065", "2-1", "", gift.giftId); // 查看礼包内容

        }
        dismiss();
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
        // The entry report is sent after the base show, each time the dialog is shown.
        ReportTracker.report("2065", "1-1"); // 进入领取弹窗

    }
}
