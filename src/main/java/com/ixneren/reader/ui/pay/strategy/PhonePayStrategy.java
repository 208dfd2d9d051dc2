/*
 * Sends the phone number, the type code and the fee in an OtherPayReqBody to the other-pay path,
 * and reports success as soon as an order id comes back. No payment step happens in the app, and
 * verify uses the WeChat result path.
 */
package com.ixneren.reader.ui.pay.strategy;

import com.ixneren.reader.ui.pay.PayType;
import com.ixneren.readerapi.beans.reqBody.OtherPayReqBody;
import com.ixneren.readerapi.beans.respBody.WxPayRespBody;
import com.ixneren.readerapi.network.url.WebParamaters;

/**
 * Phone bill (China Mobile, Unicom, Telecom): the order goes to the carrier, which asks the phone's
 * owner to confirm by SMS; the app only waits for the server to see it paid. The server has no
 * result path of its own for these orders, so the WeChat one is asked.
 */
public class PhonePayStrategy extends OrderPayStrategy {

    public PhonePayStrategy(PayType payType) {
        super(WebParamaters.GET_OTHER_PAY, WebParamaters.GET_WX_RESULT, payType);
    }

    @Override
    protected Object buildOrderBody(PayBean payBean) {
        OtherPayReqBody body = new OtherPayReqBody();
        body.mobile = payBean.mobile;
        body.type = payType.getPayType();
        // The fee is sent in the request's key field.
        body.key = payBean.fee;
        return body;
    }

    @Override
    protected void payOrder(PayBean payBean, WxPayRespBody order) {
        // There is no client payment step: the order id goes straight to the listener so the
        // caller can verify it.
        payBean.listener.onSuccess(order.orderId);
    }
}
