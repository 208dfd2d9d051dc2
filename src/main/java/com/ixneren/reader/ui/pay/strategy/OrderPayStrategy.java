/*
 * Shared flow for the pay ways: pay posts buildOrderBody to the way's order path, checks that an
 * order id came back and calls payOrder, which each subclass implements so that it ends on the
 * PayBean listener. verify is a separate step: the caller later passes the order id, and the
 * result path's flag decides success. Subclasses fix both paths and the PayType in the constructor
 * and may replace the request body.
 */
package com.ixneren.reader.ui.pay.strategy;

import com.ixneren.reader.ui.pay.PayType;
import com.ixneren.readerapi.beans.reqBody.BasePayReqBody;
import com.ixneren.readerapi.beans.reqBody.PayResultReqBody;
import com.ixneren.readerapi.beans.respBody.PayResultRespBody;
import com.ixneren.readerapi.beans.respBody.WxPayRespBody;
import com.ixneren.readerapi.network.ErrorInfo;
import com.ixneren.readerapi.network.NetworkManager;
import com.ixneren.readerapi.network.NetworkRequest;
import com.ixneren.readerapi.network.NetworkResponse;
import com.ixneren.readerapi.network.RequestInfo;
import com.ixneren.readerapi.network.ResponseCallback;
import com.ixneren.readerapi.network.url.WebParamaters;
import com.iwanvi.common.utils.ToastUtils;

import android.text.TextUtils;

/**
 * The part the pay ways share: the order is created on the server, handed to the way's payment
 * (payOrder), and the server alone says whether it was paid.
 */
public abstract class OrderPayStrategy implements PayStrategy {

    /**
     * Both paths are set once per strategy: the order path creates the order and the result path
     * answers verify.
     */
    private final WebParamaters orderPath;
    private final WebParamaters resultPath;
    protected final PayType payType;

    protected OrderPayStrategy(WebParamaters orderPath, WebParamaters resultPath, PayType payType) {
        this.orderPath = orderPath;
        this.resultPath = resultPath;
        this.payType = payType;
    }

    /**
     * The request body of the order: the fee and the pay way's code.
     */
    protected Object buildOrderBody(PayBean payBean) {
        BasePayReqBody body = new BasePayReqBody();
        body.fee = payBean.fee;
        // The pay type code must be decimal text such as "1"; any other text makes parseInt throw
        // before a request is sent.
        body.quickPayType = Integer.parseInt(payType.getPayType());
        return body;
    }

    /**
     * Pays the order; ends in payBean.listener.
     */
    protected abstract void payOrder(PayBean payBean, WxPayRespBody order);

    @Override
    public void pay(final PayBean payBean) {
        NetworkRequest request = new NetworkRequest(buildOrderBody(payBean), new RequestInfo(orderPath),
                WxPayRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                WxPayRespBody order = (WxPayRespBody) response.getData();
                // An answer without an order id counts as a failure, so payOrder always gets a
                // non-null order with an id.
                if (order != null && !TextUtils.isEmpty(order.orderId)) {
                    payOrder(payBean, order);
                } else {
                    payBean.listener.onFailure();
                }
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                // The server's message is shown when there is one; on every error the listener
                // hears onFailure.
                if (error != null && !TextUtils.isEmpty(error.msg)) {
                    ToastUtils.showToast(error.msg);
                }
                payBean.listener.onFailure();
            }
        });
    }

    @Override
    public void verify(String payOrderId, final PayVerifyCallback callback) {
        PayResultReqBody body = new PayResultReqBody();
        body.orderId = payOrderId;
        // The same id goes into both fields of the request.
        body.out_trade_no = payOrderId;
        NetworkRequest request = new NetworkRequest(body, new RequestInfo(resultPath), PayResultRespBody.class);
        NetworkManager.getInstance().enqueueRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(NetworkResponse response) {
                PayResultRespBody result = (PayResultRespBody) response.getData();
                // Only a non-null answer with flag true counts as paid. A network error also ends
                // in onFailure, so the caller cannot tell the two cases apart.
                if (result != null && result.flag) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onError(ErrorInfo error, Object data) {
                callback.onFailure();
            }
        });
    }
}
