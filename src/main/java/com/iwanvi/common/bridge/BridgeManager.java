/*
 * Looks up a bridge key in BridgeRouter and starts the Activity it names with an explicit Intent.
 * with(context) wraps the context to start from, and each Bridge only reads the shared router.
 * openUrl first splits a bridge URL into its key and query extras, then takes the same path as
 * open.
 */
package com.iwanvi.common.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iwanvi.common.utils.AppLog;

/**
 * Opens the app's screens by bridge key or bridge URL (see BridgeRouter for the routes).
 */
public class BridgeManager {

    private static final String TAG = "BridgeManager";
    private static final BridgeManager INSTANCE = new BridgeManager();

    public static BridgeManager getInstance() {
        return INSTANCE;
    }

    public Bridge with(Context context) {
        return new Bridge(context);
    }

    /**
     * Opens screens from one context.
     */
    public static class Bridge {
        private final Context context;

        Bridge(Context context) {
            this.context = context;
        }

        public boolean isBridgeUrl(String url) {
            return BridgeRouter.getInstance().isBridgeUrl(url);
        }

        public boolean open(String key, Bundle extras) {
            // -1 for both means no result is expected and no extra flags are added.
            return open(key, extras, -1, -1);
        }

        /**
         * requestCode -1 starts the screen without waiting for a result; flags -1 adds no intent
         * flags. Returns false when the key has no screen.
         */
        public boolean open(String key, Bundle extras, int requestCode, int flags) {
            Class<? extends Activity> target = BridgeRouter.getInstance().resolve(key);
            if (target == null) {
                AppLog.info(TAG, "no screen for bridge key " + key);
                return false;
            }
            Intent intent = new Intent(context, target);
            if (extras != null) {
                intent.putExtras(extras);
            }
            if (flags != -1) {
                intent.addFlags(flags);
            }
            // Only an Activity can wait for a result, so a requestCode given with any other
            // context is ignored.
            if (context instanceof Activity) {
                if (requestCode != -1) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
            } else {
                // Starting an Activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; without it startActivity fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // True only means the start was requested; it doesn't report whether the screen came
            // up.
            return true;
        }

        /**
         * Opens a bridge URL: its key with its query parameters as extras.
         */
        public boolean openUrl(String url) {
            BridgeRouter router = BridgeRouter.getInstance();
            return router.isBridgeUrl(url) && open(router.keyOf(url), router.extrasOf(url));
        }
    }
}
