/*
 * A lazily created single instance, made under synchronized, that returns a new strategy on each
 * getStrategy call. The three phone-bill types share PhonePayStrategy, which keeps the type so it
 * can send it with the order.
 */
package com.ixneren.reader.ui.pay.strategy;

import android.content.Context;

import com.ixneren.reader.ui.pay.PayType;

/**
 * The strategy of each pay way that the recharge and VIP screens offer.
 */
public class PayStrategyFactory {
    private static PayStrategyFactory instance;

    public static synchronized PayStrategyFactory getInstance(Context context) {
        if (instance == null) {
            instance = new PayStrategyFactory();
        }
        return instance;
    }

    private PayStrategyFactory() {
    }

    /**
     * Null for a way that has no strategy (coins are paid through the VIP purchase itself).
     */
    public PayStrategy getStrategy(PayType payType) {
        switch (payType) {
            case ALIPAY:
                return new AlipayStrategy();
            case WX_PAY:
                return new WxPayStrategy();
            case MOBILE_PAY:
            case UNICOM_PAY:
            case CHINA_TELE:
                return new PhonePayStrategy(payType);
            // Callers must check for null; every PayType not listed gets no strategy.
            default:
                return null;
        }
    }
}
