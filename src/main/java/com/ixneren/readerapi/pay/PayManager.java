/*
 * Runs an Alipay payment for an order and reports a PayResult through a callback. pay checks the
 * order and its payment type, then starts an AsyncTask whose background step calls PayTask.pay
 * with the order's parameter string. buildResult then turns the returned text into a status with
 * the help of extractValue, and the result reaches the callback from onPostExecute. A missing
 * order or any other payment type is answered at once with status 5, without background work.
 */
package com.ixneren.readerapi.pay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.iwanvi.common.executor.TaskExecutor;
import com.iwanvi.common.utils.AppLog;

public class PayManager {

    /**
     * callback must not be null, because it is called directly. Here it is called synchronously
     * when the order is missing or its payment is not "alipay".
     */
    public static void pay(final Activity activity, final OrderInfo orderInfo, final boolean waitConfirm, final PayCallback callback) {
        if (orderInfo == null) {
            PayResult payResult = new PayResult();
            payResult.setStatus(5);
            callback.onPayResult(payResult);
            return;
        }
        if ("alipay".equals(orderInfo.getPayment())) {
            TaskExecutor.getInstance().execute(new AsyncTask<OrderInfo, Void, PayResult>() {
                String orderParam;

                @Override
                protected PayResult doInBackground(OrderInfo... params) {
                    return payInBackground(params);
                }

                @Override
                protected void onPostExecute(PayResult payResult) {
                    deliverResult(payResult);
                }

                // Runs on the AsyncTask worker thread, since PayTask.pay is a blocking call. With
                // no order or an empty order parameter it returns null, and the callback then
                // receives null rather than a PayResult.
                protected PayResult payInBackground(OrderInfo... params) {
                    PayTask alipay = new PayTask(activity);
                    OrderInfo orderInfo = params[0];
                    AppLog.info("PayManager", "order info:" + alipay);
                    if (orderInfo != null) {
                        orderParam = orderInfo.getOrderParam();
                    }
                    if (!TextUtils.isEmpty(orderParam)) {
                        String result = alipay.pay(orderParam);
                        PayResult payResult = buildResult(result, orderInfo, waitConfirm);
                        return payResult;
                    }
                    return null;
                }

                protected void deliverResult(PayResult result) {
                    // Reached from onPostExecute, so the callback runs on the main thread.
                    super.onPostExecute(result);
                    callback.onPayResult(result);
                }
            }, new OrderInfo[]{orderInfo});
        } else {
            PayResult payResult = new PayResult();
            payResult.setStatus(5);
            callback.onPayResult(payResult);
        }
    }

    /**
     * Copies the order number and success URL from the order and keeps the raw text. Without
     * waitConfirm the status stays at the int default 0. With waitConfirm, empty text gives 5;
     * otherwise the resultStatus entry decides the status.
     */
    private static PayResult buildResult(String result, OrderInfo orderInfo, boolean waitConfirm) {
        PayResult payResult = new PayResult();
        payResult.setOrderNo(orderInfo.getOrderNo());
        payResult.setSuccRespUrl(orderInfo.getSuccRespUrl());
        payResult.setRawResult(result);
        if (waitConfirm) {
            if (TextUtils.isEmpty(result)) {
                payResult.setStatus(5);
                return payResult;
            } else {
                String status = null;
                String resultData = null;
                String memo = null;
                // The text is split into key={value} entries on ";". For example,
                // "resultStatus={9000};memo={};result={ok}" yields status "9000", memo "" and
                // result "ok", which ends as status 1.
                String[] ops = result.split(";");
                for (String op : ops) {
                    if (op.startsWith("resultStatus")) {
                        status = extractValue(op, "resultStatus");
                    }
                    if (op.startsWith("result")) {
                        resultData = extractValue(op, "result");
                        payResult.setResult(resultData);
                    }
                    if (op.startsWith("memo")) {
                        memo = extractValue(op, "memo");
                        payResult.setMemo(memo);
                    }
                }
                // The status string maps as follows: "9000" to 1, "8000" to 2, "6001" to 3, "4000"
                // or "6002" to 4, and anything else, including no resultStatus entry, to 6.
                if ("9000".equals(status)) {
                    payResult.setStatus(1);
                } else if ("8000".equals(status)) {
                    payResult.setStatus(2);
                } else if ("4000".equals(status) || "6002".equals(status)) {
                    payResult.setStatus(4);
                } else if ("6001".equals(status)) {
                    payResult.setStatus(3);
                } else {
                    payResult.setStatus(6);
                }
            }
        }
        return payResult;
    }

    // Takes the text between "key={" and the last "}" of the entry
    private static String extractValue(String result, String key) {
        // For example, "memo={abc}" with key "memo" gives start 0, a startKey length of 6 and the
        // last "}" at 9, so the value is "abc".
        String startKey = key + "={";
        int start = result.indexOf(startKey);
        return result.substring(start + startKey.length(), result.lastIndexOf("}"));
    }

    public interface PayCallback {
        void onPayResult(PayResult result);
    }

}
