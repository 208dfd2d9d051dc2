/*
 * Shows the app's version name, or a new-version text when an update is known, and lets the user
 * start an update check. The check's result comes back as a message to the handler that
 * getMessageHandler returns. Both the update and no-update messages refresh the version text, and
 * the update message also opens the update dialog.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.util.GlobalApp;
import com.iwanvi.common.activity.SlidingBackActivity;
import com.iwanvi.common.update.AppUpdateInfo;
import com.iwanvi.common.update.AppUpdateManager;

/**
 * 设置 (side menu): the app version and the update check. Opening it clears the side menu's
 * new-setting tip.
 */
public class SettingsActivity extends SlidingBackActivity {

    private TextView versionView;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_layout);
        setTitle(R.string.help_setting_title);
        // Cleared as soon as the screen opens, before the user does anything here.
        GlobalApp.getInstance().clearNewSettingTip();
        versionView = (TextView) findViewById(R.id.setting_version);
        showVersion();
        findViewById(R.id.setting_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check's answer arrives later as MSG_UPDATE or MSG_NO_UPDATE on the handler
                // below.
                AppUpdateManager.getInstance().checkUpdate(false, true);
            }
        });
    }

    /**
     * A new main-thread handler is made on each call, so its messages run on the UI thread, where
     * the views can be changed.
     */
    @Override
    protected Handler getMessageHandler() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AppUpdateManager.MSG_UPDATE) {
                    showVersion();
                    // The message object is cast to AppUpdateInfo, which the update message must
                    // carry.
                    AppUpdateManager.getInstance().showUpdateDialog(SettingsActivity.this, (AppUpdateInfo) msg.obj);
                } else if (msg.what == AppUpdateManager.MSG_NO_UPDATE) {
                    showVersion();
                }
            }
        };
    }

    private void showVersion() {
        // A known new version replaces the version name with the new-version text and its own
        // color.
        if (AppUpdateManager.getInstance().hasNewVersion()) {
            versionView.setText(R.string.help_setting_new_version);
            versionView.setTextColor(getResources().getColor(R.color.help_text_new));
            return;
        }
        // If the package lookup fails, the version text is shown with an empty name.
        String name = "";
        try {
            name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionView.setText(getString(R.string.help_setting_version, name));
        versionView.setTextColor(getResources().getColor(R.color.help_text_minor));
    }
}
