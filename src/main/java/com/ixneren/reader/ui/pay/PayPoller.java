/*
 * Repeats an order verification through PayLauncher.verifyOrder until it succeeds or gives up.
 * startPolling posts a check at once, and each failure reposts the same task after 3 seconds. One
 * shared instance holds the task and the counter, so a new startPolling replaces both for any poll
 * still running. The Handler is bound to the Looper of the thread that first creates the instance.
 */
package com.ixneren.reader.ui.pay;

import android.app.Activity;
import android.os.Handler;

import com.ixneren.reader.ui.pay.strategy.PayStrategy;

/**
 * 支付轮询
 */
public class PayPoller {
    public static PayPoller instance;
    /**
     * Each startPolling rebuilds this task, and onFailure reposts it, so every retry repeats the
     * check with the arguments of the latest startPolling.
     */
    private Runnable retryTask;
    private Handler handler = new Handler();
    private int retryCount = 0;

    /**
     * 获取实例
     */
    public static PayPoller getInstance() {
        if (instance == null) {
            synchronized (PayPoller.class) {
                if (instance == null) {
                    instance = new PayPoller();
                }
            }
        }
        return instance;
    }

    private PayPoller() {
    }


    /**
     * 开始轮询
     */
    public void startPolling(final Activity activity, final PayType type, final String orderId, final PayStrategy.PayVerifyCallback callback) {
        // The count is reset so each poll gets the full retry budget, whatever earlier polls used.
        retryCount = 0;
        retryTask = new Runnable() {
            @Override
            public void run() {
                checkPayment(activity, type, orderId, callback);
            }
        };
        // Posting instead of calling checkPayment directly runs the first check on the handler's
        // thread, after the current message.
        handler.post(retryTask);
    }

    /**
     * 检查支付状态,失败时每3秒重试,最多5次
     */
    private void checkPayment(final Activity activity, final PayType type, final String orderId, final PayStrategy.PayVerifyCallback callback) {
        PayLauncher.verifyOrder(activity, type, orderId, new PayStrategy.PayVerifyCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure() {
                // Failures seen while the count is 0 to 4 each schedule a retry, and the failure
                // at count 5 reports failure. That gives six checks with up to 15 seconds of delay
                // between them.
                if (retryCount < 5) {
                    handler.postDelayed(retryTask, 3000L);
                } else {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
                // The count is raised after the test, so the test compares only the failures that
                // came before this one.
                retryCount++;
            }
        });
    }
}
