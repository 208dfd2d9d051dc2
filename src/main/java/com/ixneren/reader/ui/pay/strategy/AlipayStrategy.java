/*
 * Fills an OrderInfo from the server's order and the PayBean, and hands it to PayManager with
 * false as the third argument. The callback turns PayManager's result into one call on the PayBean
 * listener, and the inherited verify later asks the Alipay result path.
 */
package com.ixneren.reader.ui.pay.strategy;

import com.ixneren.reader.ui.pay.PayType;
import com.ixneren.readerapi.beans.respBody.WxPayRespBody;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.ixneren.readerapi.pay.OrderInfo;
import com.ixneren.readerapi.pay.PayManager;
import com.ixneren.readerapi.pay.PayResult;

/**
 * Alipay: the server's order string goes to PayManager (the Alipay SDK). The SDK's own answer is
 * not waited on (waitConfirm false); the order is verified with the server.
 */
public class AlipayStrategy extends OrderPayStrategy {

    public AlipayStrategy() {
        super(WebParamaters.GET_ALIPAY, WebParamaters.GET_ALIPAY_RESULT, PayType.ALIPAY);
    }

    @Override
    protected void payOrder(final PayBean payBean, WxPayRespBody order) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setPayment("alipay");
        // The server's order id and order string are passed on unchanged, and the price comes from
        // the PayBean fee.
        orderInfo.setOrderNo(order.orderId);
        orderInfo.setOrderParam(order.orderInfo);
        orderInfo.setPrice(payBean.fee);
        PayManager.pay(payBean.activity, orderInfo, false, new PayManager.PayCallback() {
            @Override
            public void onPayResult(PayResult result) {
                // Status 5: nothing was sent to Alipay.
                if (result == null || result.getStatus() == 5) {
                    payBean.listener.onFailure();
                } else {
                    // Every other status counts as handed on, whether or not it was paid. The
                    // order number verified is the one from the result, not the server order's id.
                    payBean.listener.onSuccess(result.getOrderNo());
                }
            }
        });
    }
}
