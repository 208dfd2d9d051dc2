/*
 * Checks a fee string, asks PayStrategyFactory for the strategy that matches a PayType, and hands
 * that strategy a PayBean holding the fee, VIP id, mobile, activity and callback. The shorter pay
 * overloads fill the missing arguments with empty strings. verifyOrder asks the same strategy to
 * check an order, and findPayType maps a stored name back to an enum constant.
 */
package com.ixneren.reader.ui.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixneren.reader.ui.pay.strategy.PayBean;
import com.ixneren.reader.ui.pay.strategy.PayStrategy;
import com.ixneren.reader.ui.pay.strategy.PayStrategyFactory;
import com.iwanvi.common.utils.ToastUtils;

public class PayLauncher {
    /**
     * 支付
     *
     * @param fee 支付金额,为空或不大于0时支付失败
     */
    public static void pay(Activity activity, PayType payType, String mobile, String fee, String payOrderId, String vipId, PayStrategy.PayCallback payCallback) {

        // The fee is rejected before any strategy lookup: "0" or "-1" fails, while "9.9" goes on.
        // A non-numeric string makes parseDouble throw NumberFormatException out of this method,
        // so the callback is never reached.
        if (TextUtils.isEmpty(fee) || Double.parseDouble(fee) <= 0) {

            ToastUtils.showToast("充值金额有误,请稍后再试!");
            payCallback.onFailure();
            return;
        }

        // This is null when the factory has no strategy for the type, and the else branch then
        // reports failure.
        PayStrategy payStrategy = PayStrategyFactory.getInstance(activity).getStrategy(payType);

        if (payStrategy != null) {
            PayBean payBean = new PayBean();
            payBean.fee = Double.parseDouble(fee);
            payBean.vipId = vipId;
            payBean.mobile = mobile;
            payBean.listener = payCallback;
            payBean.activity = activity;
            payStrategy.pay(payBean);
        } else {
            payCallback.onFailure();
        }
    }

    /**
     * This overload takes fee before mobile, the reverse of the full overload, and swaps them when
     * forwarding.
     */
    public static void pay(Activity activity, PayType payType, String fee, String mobile, PayStrategy.PayCallback payCallback) {
        pay(activity, payType, mobile, fee, "", "", payCallback);
    }


    public static void pay(Activity activity, PayType payType, String fee, String payOrderId, String vipId, PayStrategy.PayCallback payCallback) {
        pay(activity, payType, "", fee, payOrderId, vipId, payCallback);
    }

    /**
     * 验证订单
     */
    public static void verifyOrder(Context activity, PayType payType, String payOrderId, PayStrategy.PayVerifyCallback payVerifyCallback) {
        PayStrategy payStrategy = PayStrategyFactory.getInstance(activity).getStrategy(payType);
        // When there is no strategy, no verify callback fires at all; pay, by contrast, calls
        // onFailure in that case.
        if (payStrategy != null) {
            payStrategy.verify(payOrderId, payVerifyCallback);
        }
    }

    /**
     * 查找支付类型
     *
     * @param payTypeName
     * @return 找不到时返回null
     */
    public static PayType findPayType(String payTypeName) {
        PayType[] payTypes = PayType.values();
        for (PayType payType : payTypes) {
            if (TextUtils.equals(payTypeName, payType.getPayType())) {
                return payType;
            }
        }
        return null;
    }
}
