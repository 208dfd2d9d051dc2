/*
 * Shows a purchase dialog for one VIP plan. When needPay is "0", the plan is bought with coins
 * through a BUY_MY_VIP request. Otherwise the user picks Alipay or WeChat, PayLauncher runs the
 * payment, PayPoller verifies the returned order id, and a verified payment is followed by the
 * same buy request. showPayResult turns the dialog into a result pane and rebinds the two bottom
 * buttons for retry or close. The asynchronous callbacks share selectedVip, pendingOrderId and
 * awaitingResult with the dialog, and a retry started from the close button reports to the hosting
 * VipActivity through handleEnterType.
 */
package com.ixneren.reader.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.VipActivity;
import com.ixneren.reader.ui.pay.strategy.PayStrategy;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.CircularProgress;
import com.ixneren.readerapi.beans.reqBody.BuyVipReqBody;
import com.ixneren.readerapi.beans.respBody.BuyVipTBRespBody;
import com.ixneren.readerapi.beans.respBody.VipRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.dialog.BaseDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 开通会员支付弹窗
 */
public class VipPayDialog extends BaseDialogFragment {

    private TextView payTimeView;
    private TextView payTypeView;
    private TextView payMoneyView;
    private LinearLayout thirdPayLayout;
    private LinearLayout alipayLayout;
    private LinearLayout wxLayout;
    private LinearLayout otherPayLayout;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout loadingLayout;
    private TextView loadingText;
    private TextView alipayPresentDesc;
    private TextView wxPresentDesc;
    /**
     * This is the plan being bought. The click handlers and network callbacks read its id and
     * prices.
     */
    private VipRespBody.VipListBean selectedVip;

    private LinearLayout payInfoLayout;
    private LinearLayout bottomPayLayout;
    private CircularProgress loadingProgress;//加载圈圈
    private ImageView resultIcon;

    /**
     * This stays null unless the host is a VipActivity. notifyVipActivity then does nothing, and
     * PayLauncher and PayPoller receive a null activity.
     */
    private VipActivity vipActivity;
    private Context hostActivity;
    /**
     * Set just before a retry started from resumePayStage, which runs right before dismiss().
     * While true, the retry's result (a buy response, a failed buy or a failed verification)
     * reports straight to VipActivity instead of drawing a result on this dialog, and clears the
     * flag.
     */
    private boolean awaitingResult = false;
    private TextView titleView;
    /**
     * This is the last order id passed to verifyPayment, so a failed verification can be polled
     * again from resumePayStage.
     */
    private String pendingOrderId;


    public static VipPayDialog newInstance() {
        return new VipPayDialog();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dia_open_vip_layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads set vipActivity, so it is filled whichever one the platform
        // calls.
        if (activity instanceof VipActivity) {
            this.vipActivity = (VipActivity) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VipActivity) {
            this.vipActivity = (VipActivity) context;
        }
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        hostActivity = this.getActivity();

        payInfoLayout = (LinearLayout) findView(R.id.ll_pay_info);
        bottomPayLayout = (LinearLayout) findView(R.id.ll_bottom_pay);
        loadingLayout = (LinearLayout) findView(R.id.ll_loading_pay);
        loadingText = (TextView) findView(R.id.tv_loading_name);

        // The dialog starts in the loading pane with the buttons invisible until showVipInfo
        // switches to the plan details.
        loadingLayout.setVisibility(View.VISIBLE);
        payInfoLayout.setVisibility(View.GONE);
        bottomPayLayout.setVisibility(View.INVISIBLE);

        titleView = (TextView) findView(R.id.tv_title);
        payTimeView = (TextView) findView(R.id.tv_pay_time);
        payTypeView = (TextView) findView(R.id.tv_pay_type);
        payMoneyView = (TextView) findView(R.id.tv_pay_money);
        thirdPayLayout = (LinearLayout) findView(R.id.ll_third_pay);
        alipayLayout = (LinearLayout) findView(R.id.ll_alipay);
        wxLayout = (LinearLayout) findView(R.id.ll_wx);
        otherPayLayout = (LinearLayout) findView(R.id.ll_other_pay);
        leftButton = (TextView) findView(R.id.tv_left_name);
        rightButton = (TextView) findView(R.id.tv_right_name);
        alipayPresentDesc = (TextView) findView(R.id.tv_alipay_present_desc);
        wxPresentDesc = (TextView) findView(R.id.tv_wx_present_desc);
        loadingProgress = (CircularProgress) findView(R.id.cp_loading);
        resultIcon = (ImageView) findView(R.id.tv_pay_result_icon);

        // The Bundle must carry a serialized plan under "vipBean"; the cast and showVipInfo depend
        // on it.
        selectedVip = (VipRespBody.VipListBean) savedInstanceState.getSerializable("vipBean");
        showVipInfo(selectedVip);
    }


    /**
     * 显示会员信息
     */
    private void showVipInfo(VipRespBody.VipListBean vipBean) {
        // With this pattern, the 5th at 2:30 pm shows as "05日 14:30", the day of the month with
        // 24-hour time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd日 HH:mm", Locale.CHINA);
        payTimeView.setText("消费时间: " + simpleDateFormat.format(new Date()));
        TextSpanHelper.setSpanText(payTypeView, "消费类型: VIP ", "天", vipBean.days);

        if (isNoPayRequired(vipBean.needPay)) {
            TextSpanHelper.setSpanText(payMoneyView, "消费金额: 铜币", getDisplayPrice(vipBean));
        } else {
            TextSpanHelper.setSpanText(payMoneyView, "消费金额: 人民币", "元", getDisplayPrice(vipBean));
        }

        //needPay字段为0时使用铜币，否则使用人民币
        if (isNoPayRequired(vipBean.needPay)) {//兑换铜币
            bindCopperButtons();
        } else {//支付宝微信支付
            bindThirdPayButtons(vipBean);
        }

        // A coin plan shows otherPayLayout with the confirm buttons, while an RMB plan shows the
        // Alipay and WeChat rows. In both cases the details pane and the bottom buttons become
        // visible.
        updateLoadingState(!isNoPayRequired(vipBean.needPay), false);
    }

    private void bindCopperButtons() {
        TextSpanHelper.setTextAndClick(leftButton, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        TextSpanHelper.setTextAndClick(rightButton, "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty plan id makes confirm do nothing. No loading state is shown before the
                // request, so the details stay on screen until a result arrives.
                if (!TextUtils.isEmpty(selectedVip.id)) {
                    buyCopperVip(selectedVip.id, PayType.COPPER_PAY);
                }
            }
        });
    }

    private void showPayingState() {
        // The spinner replaces the result icon and the details. The bottom buttons become
        // INVISIBLE, so they keep their space but cannot be tapped mid-payment.
        toggleLoadingView(true, true);
        toggleThirdPayView(true, false);
    }

    private void updateLoadingState(boolean thirdPayVisible, boolean transitState) {
        toggleLoadingView(false, transitState);
        toggleThirdPayView(thirdPayVisible, true);
    }

    /**
     * 显示加载动画,完成后的图标
     */
    private void toggleLoadingView(boolean isLoading, boolean isTransit) {
        loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);//加载条
        resultIcon.setVisibility(isLoading ? View.GONE : View.VISIBLE);//图标
        loadingLayout.setVisibility(isTransit ? View.VISIBLE : View.GONE);//(动画部分)中间状态
        payInfoLayout.setVisibility(isTransit ? View.GONE : View.VISIBLE);//(充值详情)非完成态
    }

    /**
     * When isFinish is true, the Alipay and WeChat rows are shown instead of otherPayLayout.
     * isTransit only controls the bottom buttons.
     */
    private void toggleThirdPayView(boolean isFinish, boolean isTransit) {
        otherPayLayout.setVisibility(isFinish ? View.GONE : View.VISIBLE);
        thirdPayLayout.setVisibility(isFinish ? View.VISIBLE : View.GONE);
        bottomPayLayout.setVisibility(isTransit ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 获取显示金额
     */
    private String getDisplayPrice(VipRespBody.VipListBean vipBean) {
        // A coin plan shows realPrice, but launchPay always charges realPriceRMB.
        return isNoPayRequired(vipBean.needPay) ? vipBean.realPrice : vipBean.realPriceRMB;
    }

    /**
     * needPay为0时返回true,即使用铜币
     */
    private boolean isNoPayRequired(String needPay) {
        // Only the exact string "0" counts as a coin plan. Null, "" or "0.0" are all paid in RMB.
        return TextUtils.equals("0", needPay);
    }


    private void bindThirdPayButtons(VipRespBody.VipListBean vipBean) {
        TextSpanHelper.setSpanText(alipayPresentDesc, "赠送", "铜币", vipBean.alipayMoney);
        TextSpanHelper.setSpanText(wxPresentDesc, "赠送", "铜币", vipBean.wechartMoney);
        alipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPay(PayType.ALIPAY);
            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchPay(PayType.WX_PAY);
            }
        });
    }

    /**
     * 通知会员页购买结果
     */
    private void notifyVipActivity(boolean isBuySuccess) {
        if (vipActivity != null) {
            vipActivity.handleEnterType(isBuySuccess);
        }
    }

    /**
     * This is called from the close button after a failure, and dismiss() follows it. A LOCAL_PAY
     * failure, where the payment step itself failed, is reported at once. VERIF_PAY polls the
     * saved order id again, and BUY_COPPER sends the buy request again. In both of those cases
     * awaitingResult is set first, so the late result goes to VipActivity.
     */
    private void resumePayStage(PayType lastPayType, PayStage payStage) {
        switch (payStage) {
            case LOCAL_PAY:
                notifyVipActivity(false);
                break;

            case VERIF_PAY:
                if (!TextUtils.isEmpty(pendingOrderId)) {
                    awaitingResult = true;
                    // verifyPayment restarts PayPoller with a fresh retry count.
                    verifyPayment(lastPayType, pendingOrderId);
                } else {
                    notifyVipActivity(false);
                }
                break;
            case BUY_COPPER:
                if (!TextUtils.isEmpty(selectedVip.id)) {
                    awaitingResult = true;
                    buyCopperVip(selectedVip.id, lastPayType);
                } else {
                    notifyVipActivity(false);
                }
                break;
        }
    }


    /**
     * Buttons are rebound on every result: left pays again with the same payType (or buys again
     * with coins), right reports and closes. Colours mark the suggested button, right on success
     * and left on failure.
     */
    private void showPayResult(final PayResult payResult, final PayType payType, final PayStage payStage) {
        // After dismissal a retry's result goes to VipActivity, not to this dialog.
        if (awaitingResult) {
            // The flag is cleared first so that only the first result after the retry is
            // forwarded.
            awaitingResult = false;
            notifyVipActivity(payResult == PayResult.PAY_SUCCESS);
            return;
        }
        // The result pane shows the icon and text instead of the details, the plan rows are
        // hidden, and the buttons become tappable again.
        updateLoadingState(false, true);

        TextSpanHelper.setTextAndClick(leftButton, "重新支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A coin purchase is bought again with coins; a pay way pays again.
                if (payType == PayType.COPPER_PAY) {
                    // This shows the spinner before re-buying; launchPay does the same itself for
                    // a pay way. A failure after a verified payment carries the pay way's type, so
                    // it pays again here instead of only re-buying.
                    showPayingState();
                    buyCopperVip(selectedVip.id, payType);
                } else {
                    launchPay(payType);
                }
            }
        });

        TextSpanHelper.setTextAndClick(rightButton, "支付完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A success is reported and closes the dialog. A failure may start a background
                // retry through resumePayStage before the dialog closes.
                if (payResult == PayResult.PAY_SUCCESS) {
                    notifyVipActivity(true);
                } else if (payResult == PayResult.PAY_FAIL) {
                    resumePayStage(payType, payStage);
                }
                dismiss();
            }
        });

        // Blue marks the suggested button and grey the other: the close button after success, the
        // retry button after failure.
        if (payResult == PayResult.PAY_SUCCESS) {
            resultIcon.setImageResource(R.drawable.icon_pay_finish);
            loadingText.setText("充值成功");

            leftButton.setTextColor(Color.parseColor("#ff999999"));
            rightButton.setTextColor(Color.parseColor("#ff53c4ff"));
        } else if (payResult == PayResult.PAY_FAIL) {
            resultIcon.setImageResource(R.drawable.icon_pay_failure);
            loadingText.setText("充值失败");

            leftButton.setTextColor(Color.parseColor("#ff53c4ff"));
            rightButton.setTextColor(Color.parseColor("#ff999999"));
        }
    }

    private enum PayResult {
        PAY_SUCCESS, PAY_FAIL
    }

    /**
     * PayStage records the step where the flow failed, and resumePayStage chooses its retry by
     * this value.
     */
    private enum PayStage {
        LOCAL_PAY, VERIF_PAY, BUY_COPPER
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * 启动支付
     */
    private void launchPay(final PayType payType) {
        final String fee = selectedVip.realPriceRMB;
        final String boughtVipId = selectedVip.id;
        showPayingState();

        // An empty payOrderId is passed, and vipActivity serves both as the factory context and as
        // the activity in the PayBean.
        PayLauncher.pay(vipActivity, payType, fee, "", boughtVipId, new PayStrategy.PayCallback() {
            @Override
            public void onSuccess(String payOrderId) {
                // A successful payment is not yet final. The order id is polled, and only a
                // verified order leads to buyCopperVip.
                verifyPayment(payType, payOrderId);
            }

            @Override
            public void onFailure() {
                // LOCAL_PAY makes the close button just report failure, with no retry.
                showPayResult(PayResult.PAY_FAIL, payType, PayStage.LOCAL_PAY);
            }
        });
    }


    /**
     * 购买会员
     */
    private void buyCopperVip(String vipId, final PayType payType) {
        BuyVipReqBody bodyBean = new BuyVipReqBody();
        bodyBean.vipId = vipId;
        RequestInfo requestInfo = new RequestInfo(WebParamaters.BUY_MY_VIP);
        NetworkRequest request = new NetworkRequest(bodyBean, requestInfo, BuyVipTBRespBody.class);

        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                BuyVipTBRespBody body = (BuyVipTBRespBody) response.getData();
                // With a null body, no result is drawn and the dialog stays in its current state.
                if (body != null) {
                    if (awaitingResult) {
                        awaitingResult = false;
                        // Only the string "1" counts as success. Any other value, including null,
                        // is a failure.
                        notifyVipActivity(TextUtils.equals("1", body.success));
                    } else {
                        if (TextUtils.equals("1", body.success)) {
                            showPayResult(PayResult.PAY_SUCCESS, payType, PayStage.BUY_COPPER);
                        } else {
                            showPayResult(PayResult.PAY_FAIL, payType, PayStage.BUY_COPPER);
                        }
                    }
                }
            }

            @Override
            public void onError(ErrorInfo error, Object tag) {
                // Errors go through showPayResult, which checks awaitingResult itself, so a
                // retry's network error also reaches VipActivity.
                showPayResult(PayResult.PAY_FAIL, payType, PayStage.BUY_COPPER);
            }
        });
    }


    /**
     * 充值结果验证
     */
    private void verifyPayment(final PayType payType, String payOrderId) {
        // The id is saved before polling so that a failed verification can be retried later
        // through resumePayStage.
        pendingOrderId = payOrderId;

        PayPoller.getInstance().startPolling(vipActivity, payType, payOrderId, new PayStrategy.PayVerifyCallback() {
            @Override
            public void onSuccess() {
                if (!TextUtils.isEmpty(selectedVip.id)) {
                    // The buy request keeps the pay way's type, so its result is tagged BUY_COPPER
                    // with ALIPAY or WX_PAY. The close button then re-buys, while the retry button
                    // pays again.
                    buyCopperVip(selectedVip.id, payType);
                }
            }

            @Override
            public void onFailure() {
                // This is reached only after PayPoller has used all six checks.
                showPayResult(PayResult.PAY_FAIL, payType, PayStage.VERIF_PAY);
            }
        });
    }


}
