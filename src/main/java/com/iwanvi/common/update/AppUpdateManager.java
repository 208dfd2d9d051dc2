/*
 * checkUpdate fetches and parses the reply on its own thread and records whether the server's
 * versionCode beats the installed one. It then hops to the main thread to broadcast the result
 * through MessageCenter and, optionally, toast. showUpdateDialog takes that AppUpdateInfo and
 * shows one AlertDialog at a time. dialog and shownInfo are not synchronized, so showUpdateDialog
 * and isDialogShowing belong on the main thread, where Android requires dialogs anyway.
 */
package com.iwanvi.common.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iwanvi.common.CommonApp;
import com.iwanvi.common.utils.AppLog;
import com.iwanvi.common.utils.GsonUtils;
import com.iwanvi.common.utils.MessageCenter;
import com.iwanvi.common.utils.ToastUtils;
import com.iwanvi.common.network.CommUrlManager;
import com.iwanvi.common.network.CommonParams;
import com.iwanvi.common.network.HttpUtils;

import org.json.JSONObject;

/**
 * Asks the server for the newest version. A newer one is broadcast as message 4097 (obj = the
 * AppUpdateInfo), none as 4098; the update dialog then offers the download, once per reply. Closing
 * the dialog broadcasts 4134, so the next queued dialog may show.
 */
public class AppUpdateManager {

    private static final String TAG = "AppUpdateManager";
    // Reply {"code":"0","data":{AppUpdateInfo}}.

    public static final int MSG_UPDATE = 4097;
    public static final int MSG_NO_UPDATE = 4098;

    private static AppUpdateManager instance;

    /**
     * Bound to the main looper so results leave the worker thread before MessageCenter and toasts
     * see them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so isDialogShowing can refuse a second dialog while this one is up.
     */
    private AlertDialog dialog;
    /**
     * The reply whose dialog was last shown: the dialog queue asks again for it when its round
     * starts over.
     */
    private AppUpdateInfo shownInfo;
    /**
     * Written on the check thread and read by hasNewVersion from any thread, hence volatile.
     */
    private volatile boolean newVersion;

    public static synchronized AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    private AppUpdateManager() {
    }

    /**
     * Runs in the background. toastIfLatest shows "已是最新版本" when there is nothing newer.
     */
    public void checkUpdate(boolean background, final boolean toastIfLatest) {
        // A new thread per call; two quick calls run two requests, and whichever finishes later
        // sets newVersion last.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo info = null;
                try {
                    JSONObject reply = new JSONObject(HttpUtils.get(CommonParams.appendCommonParams(
                            CommUrlManager.getZwscCreadRootUrl() + "/v585/version")));
                    // A code other than "0", absent data, a thrown request or bad JSON all leave
                    // info null, and null is reported exactly like an up-to-date app.
                    if ("0".equals(reply.optString("code")) && reply.optJSONObject("data") != null) {
                        info = GsonUtils.fromJson(reply.getJSONObject("data").toString(), AppUpdateInfo.class);
                    }
                } catch (Exception e) {
                    AppLog.info(TAG, "check failed: " + e.getMessage());
                }
                // Example: server versionCode 120 against installed 118 gives newer=true and
                // MSG_UPDATE carrying info; 118 against 118 gives MSG_NO_UPDATE.
                final boolean newer = info != null && info.getVersionCode() > currentVersionCode();
                newVersion = newer;
                final AppUpdateInfo result = info;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = Message.obtain();
                        msg.what = newer ? MSG_UPDATE : MSG_NO_UPDATE;
                        // obj is null for MSG_NO_UPDATE, so receivers must not read it then.
                        msg.obj = newer ? result : null;
                        MessageCenter.sendMessage(msg);
                        if (!newer && toastIfLatest) {
                            ToastUtils.showToast("已是最新版本");
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private int currentVersionCode() {
        try {
            return CommonApp.getAppContext().getPackageManager()
                    .getPackageInfo(CommonApp.getHostPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the host package is not found, the installed code reads as 0, so any positive
            // server versionCode counts as newer.
            return 0;
        }
    }

    public void showUpdateDialog(final Activity activity, final AppUpdateInfo info) {
        // info == shownInfo compares references. The same reply object is never shown twice, while
        // a new check yields a new object that passes even with equal contents.
        if (activity == null || activity.isFinishing() || isDialogShowing() || info == shownInfo) {
            return;
        }
        // Recorded before show, so a repeated call with this reply returns early even after the
        // dialog is dismissed.
        shownInfo = info;
        dialog = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + info.getVersionName())
                .setMessage(info.getDesc())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Opens the reply's url in whatever app handles ACTION_VIEW; either button
                        // closes the dialog, which also runs the dismiss listener.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        // Runs however the dialog closes (either button, back or an outside touch), so the message
        // always goes out.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                Message msg = Message.obtain();
                msg.what = 4134;
                MessageCenter.sendMessage(msg);
            }
        });
        dialog.show();
    }

    /**
     * Whether the last check found a newer version (the settings entry then shows its tip).
     */
    public boolean hasNewVersion() {
        return newVersion;
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }
}
