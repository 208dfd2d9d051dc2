/*
 * Static helpers that turn the app's links and targets into started activities. Each of them goes
 * through startActivity, which adds a new-task flag when the context is not an Activity. openUrl
 * asks BridgeManager whether a URL belongs to the app's own screens and otherwise opens it in
 * WebActivity on the server's full URL.
 */
package com.ixneren.reader.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixneren.readerapi.beans.BookCacheEntry;
import com.ixneren.readerapi.network.UrlManager;
import com.iwanvi.common.bridge.BridgeManager;

/**
 * Where the app's links lead: bridge keys and bridge URLs open the app's own screens
 * (BridgeManager), any other URL opens in the app's web screen (WebActivity with WebFragment).
 */
public class ScreenLauncher {

    /**
     * The main screen, on the shelf.
     */
    public static void openHome(Context context) {
        openIndexPage(context, IndexActivity.PAGE_SHELF);
    }

    /**
     * The main screen, on the book store page.
     */
    public static void openSecondaryPage(Activity activity) {
        openIndexPage(activity, IndexActivity.PAGE_STORE);
    }

    private static void openIndexPage(Context context, int page) {
        Intent intent = new Intent(context, IndexActivity.class);
        intent.putExtra(IndexActivity.EXTRA_PAGE, page);
        // CLEAR_TOP with SINGLE_TOP reuses an IndexActivity already in the task, closes the
        // screens above it and hands it the new page extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(context, intent);
    }

    /**
     * A bridge URL opens its screen; any other URL opens in the web screen (a server path such as
     * "/h5/help" on the server's root). Empty URLs do nothing.
     */
    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        BridgeManager.Bridge bridge = BridgeManager.getInstance().with(context);
        // Bridge URLs never reach the web screen; BridgeManager opens the matching screen itself.
        if (bridge.isBridgeUrl(url)) {
            bridge.openUrl(url);
        } else {
            // A server path is made into a full URL before it is passed to WebActivity.
            startActivity(context, WebActivity.createIntent(context, UrlManager.getFullWebUrl(url)));
        }
    }

    /**
     * type 4: the pay screen (DialogPayActivity, chapter panel) for the entry's chapter, which the
     * user has not bought.
     */
    public static void launch(Context context, BookCacheEntry entry, int type) {
        // Only type 4 opens a screen; any other type does nothing.
        if (type == 4) {
            Intent intent = new Intent(context, DialogPayActivity.class);
            intent.putExtra("bookId", entry.getBookId());
            intent.putExtra("chapterId", entry.getChapterId());
            intent.putExtra(DialogPayActivity.EXTRA_PANEL, DialogPayActivity.PANEL_CHAPTER);
            startActivity(context, intent);
        }
    }

    public static void startActivity(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The daily sign-in screen.
     */
    public static void openSignIn(Context context) {
        startActivity(context, new Intent(context, SignInActivity.class));
    }
}
