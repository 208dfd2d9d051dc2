package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (the SDK can't be had). No Alipay app or service is
 * reached: every payment answers "cancelled by the user" (resultStatus 6001), so nothing is paid.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's result format: resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderParam) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
