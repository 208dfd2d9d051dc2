package org.geometerplus.fbreader.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * Stand-in for the reader engine's (FBReader, org.geometerplus) application object: only what the
 * app calls. It draws nothing: it turns the screen for the orientation actions on the reader's
 * window and holds the page-turn animation.
 */
public class FBReaderApp {

    private static FBReaderApp instance;

    private final Context context;
    private final BookReader bookReader = new BookReader();
    private Activity window;

    private FBReaderApp(Context context) {
        this.context = context;
    }

    /** Starts the engine for the application. */
    public static void init(Context context) {
        instance = new FBReaderApp(context.getApplicationContext());
    }

    public static FBReaderApp Instance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** The activity that shows the book; null when none does. */
    public void setWindow(Activity window) {
        this.window = window;
    }

    public void doAction(String action, String param) {
        if (window == null) {
            return;
        }
        if ("screenOrientationLandscape".equals(action)) {
            window.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("screenOrientationPortrait".equals(action)) {
            window.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public BookReader getBookReader() {
        return bookReader;
    }
}
