/*
 * Builds its view in code: a dark translucent vertical box holding a spinner and white text, on a
 * transparent window that outside touches can't cancel. The static show and hide pair keeps at
 * most one dialog per Activity in a WeakHashMap. Repeated show calls reuse the same box, and hide
 * removes the map entry before dismissing it.
 */
package com.iwanvi.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A blocking "loading" box shown over an activity while a request runs.
 */
public class LoadingDialog extends Dialog {

    private static final Map<Activity, LoadingDialog> shown = new WeakHashMap<>();

    private final Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 16dp in pixels; for example, a density of 3.0 gives 48px of padding on each side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // An alpha of 0xcc over black makes the box about 80% opaque.
        layout.setBackgroundColor(Color.argb(0xcc, 0, 0, 0));
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText("加载中...");
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        setContentView(layout);
        if (getWindow() != null) {
            // Without a transparent window background, the default dialog frame would show around
            // the dark box.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows the box unless the activity is finishing.
     */
    public void showLoading() {
        // The isShowing check also keeps show from being called twice on the same dialog.
        if (activity.isFinishing() || isShowing()) {
            return;
        }
        show();
    }

    @Override
    public void dismiss() {
        // Dismissing a hidden dialog does nothing, so hide can run any number of times.
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
            }
        }
    }

    /**
     * Shows the activity's shared loading box.
     */
    public static void show(Activity activity) {
        if (activity == null) {
            return;
        }
        // One dialog per activity: a second show while the first is up reuses it, and showLoading
        // returns early.
        LoadingDialog dialog = shown.get(activity);
        if (dialog == null) {
            dialog = new LoadingDialog(activity);
            shown.put(activity, dialog);
        }
        dialog.showLoading();
    }

    /**
     * Hides the activity's shared loading box, if shown.
     */
    public static void hide(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removed first, so the next show for this activity builds a new dialog.
        LoadingDialog dialog = shown.remove(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
