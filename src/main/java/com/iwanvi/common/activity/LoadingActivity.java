/*
 * Creates one ProgressDialog per activity on first use and reuses it for every showLoading call,
 * applying the message and cancel settings again each time. onDestroy dismisses it before the
 * window goes away.
 */
package com.iwanvi.common.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

/**
 * Activity that can show a blocking loading dialog.
 */
public class LoadingActivity extends FragmentActivity {
    private ProgressDialog loadingDialog;

    public void showLoading() {
        showLoading("加载中...", true, null);
    }

    public void showLoading(String message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Calls made while the activity is finishing do nothing, so no dialog is attached to a
        // window that is going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(cancelListener);
        // A call while the dialog is already up only updates its message, cancel flag and
        // listener; the dialog is not shown twice.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
