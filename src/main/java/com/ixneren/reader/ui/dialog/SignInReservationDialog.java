/*
 * Shows the not-yet-signed-in reservation screen with four gift-bag images and a close button.
 * Tapping any gift bag asks SignInManager to make the reservation and reports the tap when the
 * network is up, and otherwise shows a network error toast; the dialog stays open either way.
 * showGiftInfo swaps the reservation layout for a detail view inflated once from a ViewStub. It
 * fills that view with the chosen gift bag's title and the names of its first three sub-items.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.GiftBagInfo;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

/**
 * 签到预约对话框(未签到)
 */
public class SignInReservationDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {
    /**
     * Null until showGiftInfo inflates the stub; that null check is what keeps the stub from being
     * inflated twice.
     */
    private View reservationDetailView; // 预约后的礼包视图
    private LinearLayout reservationLayout; // 签到预约的视图
    private ImageView pack1View, pack2View, pack3View, pack4View; // 4个礼包的布局
    private ImageView closeView; // 关闭按钮

    public SignInReservationDialog() {
    }

    public static SignInReservationDialog newInstance() {
        SignInReservationDialog dialog = new SignInReservationDialog();
        // Sets BaseDialogFragment flags before the dialog is shown; an instance built through the
        // empty constructor skips them.
        dialog.fullScreen = true;
        dialog.cancelable = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_sign_in_reservation_1;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        reservationLayout = (LinearLayout) findView(R.id.llyt_sign_in_reservation_1);
        pack1View = (ImageView) findView(R.id.iv_sign_in_packs_1);
        pack2View = (ImageView) findView(R.id.iv_sign_in_packs_2);
        pack3View = (ImageView) findView(R.id.iv_sign_in_packs_3);
        pack4View = (ImageView) findView(R.id.iv_sign_in_packs_4);
        closeView = (ImageView) findView(R.id.iv_common_close);
        pack1View.setOnClickListener(this);
        pack2View.setOnClickListener(this);
        pack3View.setOnClickListener(this);
        pack4View.setOnClickListener(this);
        // The close button gets its own listener, so onClick only needs to handle the four gift
        // bags.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_sign_in_packs_1: // 点击任意一个礼包都去预约
            case R.id.iv_sign_in_packs_2:
            case R.id.iv_sign_in_packs_3:
            case R.id.iv_sign_in_packs_4:
                com.iwanvi.common.utils.AppLog.d("zhongp", "doSignReservation: 去预约>>>>>>>>>>>>>>>>>>>>>>>>2222222222222222222222222");
                // Without network no reservation request is made and no report is sent; the toast
                // is the only feedback.
                if (com.iwanvi.common.utils.DensityUtil.isNetworkAvailable(getActivity())) {
                    SignInManager.getInstance().doSignReservation();
                    ReportTracker.report("2034", "");
                } else {
                    ToastUtils.showToast(getString(R.string.comm_net_error));
                }

                break;
            default:
                break;
        }
    }

    public void showGiftInfo(int index) {
        // Runs only on the first call; later calls, even with another index, keep the detail view
        // already filled in.
        if (reservationDetailView == null) {
            if (reservationLayout != null) {
                reservationLayout.setVisibility(View.GONE);
            }
            // After inflate the stub is replaced in the hierarchy, so the inflated content is
            // looked up next by its own id.
            ViewStub stub = (ViewStub) findView(R.id.llyt_sign_in_reservation_2);
            stub.inflate();
            reservationDetailView = findView(R.id.llyt_sing_ing_dlg_reservation);
            reservationDetailView.setVisibility(View.VISIBLE);

            GiftBagInfo selectInfo = SignInManager.getInstance().getGiftBagInfo(index);
            if (selectInfo != null && !TextUtils.isEmpty(selectInfo.getName())) {
                ((TextView) reservationDetailView.findViewById(R.id.tv_sign_vouchers)).setText(selectInfo.getName()); // 一级标题
            }

            List<GiftBagInfo> infoList = SignInManager.getInstance().getGiftBagList(index);
            // The three sub-title fields need at least three entries; with fewer, or a null list,
            // they keep their layout text, and entries past the third are ignored.
            if (infoList != null && !infoList.isEmpty() && infoList.size() >= 3) {
                ((TextView) reservationDetailView.findViewById(R.id.tv_sign_vouchers_1)).setText(infoList.get(0).getName()); // 二级标题
                ((TextView) reservationDetailView.findViewById(R.id.tv_sign_vouchers_2)).setText(infoList.get(1).getName());
                ((TextView) reservationDetailView.findViewById(R.id.tv_sign_vouchers_3)).setText(infoList.get(2).getName());
            }
        }
    }
}
