/*
 * A plain holder of one payment's inputs, filled in by the caller and read by the strategies; none
 * of its fields are checked.
 */
package com.ixneren.reader.ui.pay.strategy;

import android.app.Activity;

/**
 * What one payment needs: amount in yuan, VIP package (may be empty), phone number for phone-bill
 * ways, the host and the callback.
 */
public class PayBean {
    public double fee;
    public String vipId;
    public String mobile;
    public PayStrategy.PayCallback listener;
    public Activity activity;
}
