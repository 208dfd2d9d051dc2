/*
 * Shows the sign-in success screen: four gift-bag images, a close button, and a reward line built
 * from today's calendar record. Tapping a gift bag asks SignInManager to reserve and reports the
 * tap while the network is up, and the dialog stays open. showGiftInfo replaces the success layout
 * with a detail view inflated once from a ViewStub. It fills that view with the chosen gift bag's
 * title and the names of its first three sub-items.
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
import com.ixneren.reader.ui.RewardUnitResolver;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.beans.GiftBagInfo;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.ToastUtils;

import java.util.List;

/**
 * 签到预约成功
 */
public class SignInSuccessDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {
    /**
     * Stays null until showGiftInfo inflates the stub, and that check makes later calls do
     * nothing.
     */
    private View successDetailView; // 预约后的礼包视图
    private TextView rewardTextView; // 奖励
    private LinearLayout successLayout; // 签到成功的视图
    private ImageView pack1View, pack2View, pack3View, pack4View; // 4个礼包的布局
    private ImageView closeView; // 关闭按钮

    public SignInSuccessDialog() {
    }

    public static SignInSuccessDialog newInstance() {
        SignInSuccessDialog dialog = new SignInSuccessDialog();
        // Sets BaseDialogFragment flags; an instance made with the empty constructor keeps the
        // base defaults.
        dialog.fullScreen = true;
        dialog.cancelable = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_sign_in_success1;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        successLayout = (LinearLayout) findView(R.id.llyt_sign_sign_in_success_1);
        pack1View = (ImageView) findView(R.id.iv_sign_in_packs_1);
        pack2View = (ImageView) findView(R.id.iv_sign_in_packs_2);
        pack3View = (ImageView) findView(R.id.iv_sign_in_packs_3);
        pack4View = (ImageView) findView(R.id.iv_sign_in_packs_4);
        closeView = (ImageView) findView(R.id.iv_common_close);
        rewardTextView = (TextView) findView(R.id.tv_reservation_reward);
        pack1View.setOnClickListener(this);
        pack2View.setOnClickListener(this);
        pack3View.setOnClickListener(this);
        pack4View.setOnClickListener(this);

        // 设置奖励信息
        if(SignInManager.getInstance().getTodayCalendarInfo() != null && !TextUtils.isEmpty(SignInManager.getInstance().getTodayCalendarInfo().getGitfbagName())) {
            // The reward line is set only when today's record exists, has a gift bag name, and
            // that name resolves to a non-empty unit; otherwise the text view keeps its layout
            // text.
            try {
                String rewardUnit = RewardUnitResolver.resolveUnit(SignInManager.getInstance().getTodayCalendarInfo().getGitfbagName());
                if(!TextUtils.isEmpty(rewardUnit)) {
                    // Multiplication binds tighter than concatenation, so the multiple and the
                    // money are multiplied first and the unit appended after; for example 3 and 20
                    // give "60" followed by the unit.
                    String rewardAll = SignInManager.getInstance().getTodayCalendarInfo().getGitfMultiple() * SignInManager.getInstance().getTodayCalendarInfo().getGitfbagMoney() + rewardUnit;
                    rewardTextView.setText(getActivity().getString(R.string.txt_sign_in_get_reward, rewardAll));
                }
            } catch (Exception e) {
                // Any exception while resolving or formatting is printed and skipped, so the
                // dialog still opens without the reward line.
                e.printStackTrace();
            }
        }


        // Close dismisses through its own listener, leaving onClick to handle only the gift bags.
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
                com.iwanvi.common.utils.AppLog.d("zhongp", "doSignReservation: 去预约>>>>>>>>>>>>>>>>>>>>>>>>1111111111111111");
                // Offline taps only show a toast: no reservation and no report.
                if (com.iwanvi.common.utils.DensityUtil.isNetworkAvailable(getActivity())) { // 有网络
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
        // Guards against a second inflate; once inflated, the stub is gone from the layout and
        // findView would no longer find it.
        if (successDetailView == null) {
            if (successLayout != null) {
                successLayout.setVisibility(View.GONE);
            }
            ViewStub stub = (ViewStub) findView(R.id.llyt_sign_sign_in_success_2);
            stub.inflate();
            successDetailView = findView(R.id.llyt_dlg_reservation_success2);
            successDetailView.setVisibility(View.VISIBLE);

            GiftBagInfo selectInfo = SignInManager.getInstance().getGiftBagInfo(index);
            if (selectInfo != null && !TextUtils.isEmpty(selectInfo.getName())) {
                ((TextView) successDetailView.findViewById(R.id.tv_sign_vouchers)).setText(selectInfo.getName()); // 一级标题
            }

            List<GiftBagInfo> infoList = SignInManager.getInstance().getGiftBagList(index);
            // Only the first three entries fill the sub-titles; a null or shorter list leaves them
            // as laid out.
            if (infoList != null && !infoList.isEmpty() && infoList.size() >= 3) {
                ((TextView) successDetailView.findViewById(R.id.tv_sign_vouchers_1)).setText(infoList.get(0).getName()); // 二级标题
                ((TextView) successDetailView.findViewById(R.id.tv_sign_vouchers_2)).setText(infoList.get(1).getName());
                ((TextView) successDetailView.findViewById(R.id.tv_sign_vouchers_3)).setText(infoList.get(2).getName());
            }
        }
    }
}
