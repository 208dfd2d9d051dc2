/*
 * A two-step contract: pay reports through PayCallback, and after onSuccess the caller passes the
 * order id to verify, which reports through PayVerifyCallback.
 */
package com.ixneren.reader.ui.pay.strategy;

/**
 * One pay way: creates the order on the server, pays it, and asks the server whether it is paid.
 */
public interface PayStrategy {

    void pay(PayBean payBean);

    void verify(String payOrderId, PayVerifyCallback callback);

    interface PayCallback {
        /**
         * The payment was handed on; the order id is then verified with the server.
         */
        void onSuccess(String payOrderId);

        /**
         * Also called when no order could be created on the server.
         */
        void onFailure();
    }

    interface PayVerifyCallback {
        void onSuccess();

        void onFailure();
    }
}
