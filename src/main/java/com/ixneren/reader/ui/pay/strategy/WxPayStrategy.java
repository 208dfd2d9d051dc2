/*
 * Passes the order's orderInfo to ThirdPayManager with "APP" and maps the result: OK reports the
 * server's order id for verify, and every other code fails. onPayStart does nothing.
 */
package com.ixneren.reader.ui.pay.strategy;

import com.ixneren.reader.ui.pay.PayType;
import com.ixneren.readerapi.beans.respBody.WxPayRespBody;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.ixneren.readerapi.thirdpay.ThirdPayManager;

/**
 * WeChat: the server's prepay data goes to ThirdPayManager (the WeChat SDK); WeChat's answer comes
 * back through WXPayEntryActivity. A paid answer is verified with the server.
 */
public class WxPayStrategy extends OrderPayStrategy {

    public WxPayStrategy() {
        super(WebParamaters.GET_WX_Pay, WebParamaters.GET_WX_RESULT, PayType.WX_PAY);
    }

    @Override
    protected void payOrder(final PayBean payBean, final WxPayRespBody order) {
        ThirdPayManager.getInstance().startPay(order.orderInfo, "APP", new ThirdPayManager.IThirdPayResult() {
            @Override
            public void onPayStart() {
            }

            @Override
            public void onPayResult(ThirdPayCode code) {
                // Only OK counts as handed on; every other ThirdPayCode ends in onFailure.
                if (code == ThirdPayCode.OK) {
                    payBean.listener.onSuccess(order.orderId);
                } else {
                    payBean.listener.onFailure();
                }
            }
        });
    }
}
