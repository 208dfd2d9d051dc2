/*
 * Confirms a make-up sign-in for one calendar day. initViews reads the day record and, by account
 * VIP status and the day's isVipSign flag, sets the tip text, the price on the charge button, and
 * whether the VIP button shows. onClick signs the day directly through SignInManager, starts a
 * paid top-up for it, or opens the VIP purchase flow with the day's date key. It chooses between
 * the in-app call and the web page by comparing the device package name with the host package
 * name.
 */
package com.ixneren.reader.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.ScreenLauncher;
import com.ixneren.reader.ui.util.SignInManager;
import com.ixneren.readerapi.account.AccountManager;
import com.ixneren.readerapi.beans.CalendarInfo;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.CommonApp;
import com.iwanvi.common.bridge.BridgeManager;
import com.iwanvi.common.bridge.config.VipBridge;
import com.iwanvi.common.report.LogItem;
import com.iwanvi.common.report.ReportTracker;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.ToastUtils;

/**
 * 补签确认弹窗
 */
public class SignInRetroactiveDialog extends com.iwanvi.common.dialog.BaseDialogFragment implements View.OnClickListener {
    private TextView tipsView; // 提示
    private Button chargeButton, chargeVipButton; // 付费补签、开通VIP补签
    private ImageView closeView; // 关闭按钮

    /**
     * The day the dialog acts on; its date key goes into every sign, charge or VIP call made by
     * onClick.
     */
    private CalendarInfo calendarInfo; // 补签的某天的记录

    private void setCalendarInfo(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
    }

    /**
     * The day record goes in the arguments, so a dialog the system recreates has it too. initViews
     * and onClick use it without a check, so info must not be null.
     */
    public static SignInRetroactiveDialog newInstance(CalendarInfo info) {
        SignInRetroactiveDialog dialog = new SignInRetroactiveDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("calendarInfo", info);
        dialog.setArguments(bundle);
        dialog.fullScreen = true;
        dialog.cancelable = false;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dlg_sign_in_retroactive;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must run before the checks below, which call calendarInfo.isVipSign() without a null
        // check.
        setCalendarInfo((CalendarInfo) savedInstanceState.getSerializable("calendarInfo"));
        tipsView = (TextView) findView(R.id.tv_retroactive_tips);
        chargeButton = (Button) findView(R.id.btn_sign_in_charge);
        chargeVipButton = (Button) findView(R.id.btn_sign_in_charge_vip);
        closeView = (ImageView) findView(R.id.iv_common_close);

        // Three cases: a VIP account on a VIP-free day gets the free wording; a VIP account on any
        // other day gets the paid tip; a non-VIP account gets the paid tip and the VIP button made
        // visible.
        if(com.ixneren.readerapi.account.AccountManager.getInstance().getAccount().isVip()) { // 当前账户是VIP
            if(calendarInfo.isVipSign()){ // 该天可VIP免费补签
                tipsView.setText(getString(R.string.txt_sign_in_vip_retroactive1));
                chargeButton.setText(getString(R.string.txt_sign_in_vip_free_retroactive));
            }else{
                tipsView.setText(getString(R.string.txt_sign_in_vip_retroactive2));
                // An empty price leaves the charge button with its layout text instead of a
                // formatted price.
                if(!TextUtils.isEmpty(SignInManager.getInstance().getChargePrice())) {
                    chargeButton.setText(getString(R.string.txt_sign_in_charge, SignInManager.getInstance().getChargePrice()));
                }
            }
            AppLog.d("zhongp","initView:  是ViP==========");
        }else{
            AppLog.d("zhongp","initView: 不是Vip===========");
            tipsView.setText(getString(R.string.txt_sign_in_vip_retroactive2));
            // Only non-VIP accounts reach this line, so for VIP accounts the VIP button keeps the
            // visibility the layout gives it.
            chargeVipButton.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(SignInManager.getInstance().getChargePrice())) {
                chargeButton.setText(getString(R.string.txt_sign_in_charge, SignInManager.getInstance().getChargePrice()));
            }
        }

        chargeButton.setOnClickListener(this);
        chargeVipButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_common_close: // 关闭按钮
                dismiss();
                break;
            // The branch follows the day's isVipSign flag, not the account; on such a day the
            // dialog closes even without network, after only the toast.
            case R.id.btn_sign_in_charge:
                // 1) 可VIP补签时直接补签; 2) 否则跳转到充值页面进行充值。
                if(calendarInfo.isVipSign()){ // 是Vip...
                    if(com.iwanvi.common.utils.DensityUtil.isNetworkAvailable(getActivity())){ // 有网络的
                        ReportTracker.report("2036", "1-3");
                        SignInManager.getInstance().retroactiveSign(calendarInfo.getDateKey(), 2); // 补签
                    }else{
                        ToastUtils.showToast(getString(R.string.comm_net_error));
                    }
                    dismiss();
                }else{ // 不是Vip
                    // Here a missing network keeps the dialog open, unlike the free branch above.
                    if(com.iwanvi.common.utils.DensityUtil.isNetworkAvailable(getActivity())){ // 有网络
                        if(!TextUtils.isEmpty(SignInManager.getInstance().getChargeAmount())) { // 付费补签，打开充值
                            // The amount string is divided by 100 with integer division, for
                            // example "1250" gives 12; a non-numeric string would make parseInt
                            // throw NumberFormatException.
                            int chargeMoney = Integer.parseInt(SignInManager.getInstance().getChargeAmount()) / 100; // 充值的价格
                            // Matching package names pick the in-app charge call; otherwise the
                            // charge page is opened from this activity.
                            if(UrlManager.getDeviceInfo().getPkgName().equals(CommonApp.getHostPackageName())) { // 有载体的 调到充值界面
                                SignInManager.getInstance().chargeRetroactive(chargeMoney, calendarInfo.getDateKey());
                            }else{
                                SignInManager.getInstance().openRetroactiveCharge(getActivity(), chargeMoney, calendarInfo.getDateKey()); // 跳转到充值页面
                            }
                        }
                        // The log is sent whether or not a charge was started, with msg "1" for a
                        // VIP account and "0" otherwise.
                        LogItem logItem = new LogItem();
                        logItem.setPft("2036");
                        logItem.setPfp("1-1");
                        if (AccountManager.getInstance().isVip()) {
                            logItem.setMsg("1");
                            ReportTracker.reportLog(logItem);
                        } else {
                            logItem.setMsg("0");
                            ReportTracker.reportLog(logItem);
                        }
                        dismiss();
                    }else{
                        ToastUtils.showToast(getString(R.string.comm_net_error));
                    }
                }
                break;
            case R.id.btn_sign_in_charge_vip: // 补签为Vip
                ReportTracker.report("2036", "1-2");
                // Same package check as the charge path. The bridge receives a Bundle with the
                // date, the sign type and the enter type, while the web path puts the date, the
                // gift bag name and the sign type into the URL.
                if (UrlManager.getDeviceInfo().getPkgName().equals(CommonApp.getHostPackageName())) {//调用充值接口
                    Bundle bundle = new Bundle();
                    bundle.putString("signDate", calendarInfo.getDateKey()); // 签到的哪一天
                    bundle.putString("signType", SignInManager.EnumSignInStatus.SING_VIP_REPLENISHMENT.getStatus()); // 签到类型
                    bundle.putString("enterType", "1"); // 跳转类型
                    BridgeManager.getInstance().with(getActivity()).open(VipBridge.VIP, bundle);
                } else {
                    ScreenLauncher.openUrl(getActivity(),
                            UrlManager.getVipChargeRetroactiveUrl(calendarInfo.getDateKey(), calendarInfo.getGitfbagName(),
                                    SignInManager.EnumSignInStatus.SING_VIP_REPLENISHMENT.getStatus()));
                }
                // The dialog always closes after the VIP action, and this path has no network
                // check.
                dismiss();
                break;
            default:
                break;
        }
    }


}
