/*
 * Runs one payment inside a dialog. It starts with a spinner, reads fee, pay type code and mobile
 * from the bundle given to onInitView, and pays through PayLauncher when the code maps to a
 * PayType and the fee is non-empty. A successful pay step is then confirmed by PayPoller polling
 * with the returned code. A local failure or either polling outcome shows a result with two
 * buttons. "重新支付" starts payment again. "支付完成" reports to a PayActivity host and closes the
 * dialog, first polling once more after a failed verification.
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
import com.ixneren.reader.ui.PayActivity;
import com.ixneren.reader.ui.pay.strategy.PayStrategy;
import com.ixneren.reader.ui.util.TextSpanHelper;
import com.ixneren.reader.ui.widget.CircularProgress;
import com.iwanvi.common.dialog.BaseDialog;

public class PayDialog extends BaseDialog implements View.OnClickListener {
    private CircularProgress loadingProgress;
    private ImageView resultIcon;
    private LinearLayout loadingLayout, bottomLayout;
    private TextView loadingName, titleView, leftButton, rightButton;
    private String payTypeCode, fee, mobile;
    private Activity activity;
    /**
     * The last code passed to verifyPay, kept so that "支付完成" can retry verification.
     */
    private String verifyCode;
    /**
     * Set when "支付完成" is pressed after a failed verification. The next verification result then
     * goes to the host at once instead of showing a result again.
     */
    private boolean waitingVerify = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.dia_comm_pay_layout;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom_pay);
        loadingLayout = (LinearLayout) findView(R.id.ll_loading_pay);
        loadingName = (TextView) findView(R.id.tv_loading_name);
        titleView = (TextView) findView(R.id.tv_title);
        leftButton = (TextView) findView(R.id.tv_left_name);
        rightButton = (TextView) findView(R.id.tv_right_name);
        loadingProgress = (CircularProgress) findView(R.id.cp_loading);
        resultIcon = (ImageView) findView(R.id.tv_pay_result_icon);

        // The spinner shows and the buttons stay hidden until a result arrives.
        showLoading();

        // The values come from savedInstanceState, which must be non-null here or getString
        // throws.
        fee = savedInstanceState.getString("fee");
        payTypeCode = savedInstanceState.getString("payType");
        mobile = savedInstanceState.getString("mobile");
        // A PayActivity host may fix the fee (a paid make-up sign-in).
        if (activity instanceof PayActivity) {
            fee = ((PayActivity) activity).getPayFee(fee);
        }

        // An unknown code or an empty fee starts no payment, and the spinner keeps showing.
        if (PayLauncher.findPayType(payTypeCode) != null && !TextUtils.isEmpty(fee)) {
            startPay(PayLauncher.findPayType(payTypeCode));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


    private void startPay(final PayType type) {
        PayLauncher.pay(activity, type, fee, mobile, new PayStrategy.PayCallback() {
            @Override
            public void onSuccess(String verifyCode) {
                // A pay-step success is not final: the returned code is verified by polling.
                verifyPay(type, verifyCode);
            }

            @Override
            public void onFailure() {
                // Failure before polling is shown in LOCAL_PAY mode, so "支付完成" then reports
                // failure without polling.
                showResult(PayResult.PAY_FAIL, type, PayMode.LOCAL_PAY);
            }
        });
    }


    private void showLoading() {
        setLoadingVisible(true);
        setBottomVisible(false);
    }

    private void showPayButtons() {
        setLoadingVisible(false);
        setBottomVisible(true);
    }

    private void finishWithResult(boolean isSuccess) {
        // A host that is not a PayActivity gets no callback; the dialog just closes.
        if (activity != null && activity instanceof PayActivity) {
            PayActivity activity = (PayActivity) this.activity;
            activity.onPayResult(isSuccess);
        }
    }

    private void notifyPaySuccess() {
        if (activity != null && activity instanceof PayActivity) {
            PayActivity payActivity = (PayActivity) this.activity;
            payActivity.onPaySuccess();
        }
    }

    /**
     * Reached from "支付完成" after a failure. In VERIF_PAY mode with a stored code, polling runs
     * again with waitingVerify set, so its result goes straight to finishWithResult. With no
     * code, or in LOCAL_PAY mode, failure is reported.
     */
    private void handlePayMode(PayType type, PayMode mode) {
        switch (mode) {
            case VERIF_PAY:
                if (!TextUtils.isEmpty(verifyCode)) {
                    waitingVerify = true;
                    verifyPay(type, verifyCode);
                } else {
                    finishWithResult(false);
                }
                break;
            case LOCAL_PAY:
                finishWithResult(false);
                break;
        }
    }


    private void showResult(final PayResult result, final PayType type, final PayMode mode) {
        showPayButtons();
        // The listeners capture this showing's result, type and mode, so each result rebinds both
        // buttons.
        TextSpanHelper.setTextAndClick(leftButton, "重新支付", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a shown success, retrying first tells the host the last payment succeeded,
                // then starts another.
                if (result == PayResult.PAY_SUCCESS) {
                    notifyPaySuccess();
                }
                startPay(type);
            }
        });
        TextSpanHelper.setTextAndClick(rightButton, "支付完成", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (result == PayResult.PAY_SUCCESS) {
                    finishWithResult(true);
                } else if (result == PayResult.PAY_FAIL) {
                    handlePayMode(type, mode);
                }
                // The dialog closes in every branch. A poll started by handlePayMode reports to
                // the host through finishWithResult, not through these views.
                dismiss();
            }
        });
        // The action the result points to gets the #ff53c4ff color, and the other button gets
        // #ff999999.
        if (result == PayResult.PAY_SUCCESS) {
            resultIcon.setImageResource(R.drawable.icon_pay_finish);
            loadingName.setText("充值成功");
            leftButton.setTextColor(Color.parseColor("#ff999999"));
            rightButton.setTextColor(Color.parseColor("#ff53c4ff"));
        } else if (result == PayResult.PAY_FAIL) {
            resultIcon.setImageResource(R.drawable.icon_pay_failure);
            loadingName.setText("充值失败");
            leftButton.setTextColor(Color.parseColor("#ff53c4ff"));
            rightButton.setTextColor(Color.parseColor("#ff999999"));
        }
    }

    private void setLoadingVisible(boolean loading) {
        // The spinner and the result icon never show together.
        loadingProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        resultIcon.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void setBottomVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the button row's space while it is hidden.
        bottomLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onAttachActivity(Activity activity) {
        super.onAttachActivity(activity);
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

    @Override
    public void onClick(View view) {

    }

    private enum PayResult {
        PAY_SUCCESS,
        PAY_FAIL,
    }

    /**
     * Records how a failure was reached, LOCAL_PAY from the pay step or VERIF_PAY from polling. It
     * decides what "支付完成" does after a failure.
     */
    private enum PayMode {
        LOCAL_PAY,
        VERIF_PAY
    }

    private void verifyPay(final PayType type, String verifyCode) {
        // Stored so that a failed verification can be polled again from "支付完成".
        this.verifyCode = verifyCode;
        PayPoller.getInstance().startPolling(activity, type, verifyCode, new PayStrategy.PayVerifyCallback() {
            @Override
            public void onSuccess() {
                // The flag is cleared before reporting, so only the one retried poll skips the
                // result view.
                if (waitingVerify) {
                    waitingVerify = false;
                    finishWithResult(true);
                } else {
                    showResult(PayResult.PAY_SUCCESS, type, PayMode.VERIF_PAY);
                }
            }

            @Override
            public void onFailure() {
                if (waitingVerify) {
                    waitingVerify = false;
                    finishWithResult(false);
                } else {
                    showResult(PayResult.PAY_FAIL, type, PayMode.VERIF_PAY);
                }
            }
        });
    }
}
