/*
 * Application object that serves as a process-wide registry: it stores itself in a static field
 * when constructed, so getInstance and getContext work from anywhere once the app is running. In
 * onCreate it sets up the image loader and the FBReader engine and starts tracking live activities
 * through lifecycle callbacks. It also hands out a DatabaseHelper built on first use, shared image
 * display options, and a little in-memory UI state (the last reading style, whether the settings
 * tip was seen) that is lost when the process ends.
 */
package com.ixneren.reader.ui.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.TXTmfxs.singlebook.R;
import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.iwanvi.common.CommonApp;
import com.iwanvi.common.update.AppUpdateManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the database helper and starts the image loader.
 */
public class GlobalApp extends CommonApp {

    /**
     * Assigned in the constructor and again in onCreate; null until the platform constructs the
     * application.
     */
    private static GlobalApp instance;
    private DatabaseHelper databaseHelper;
    /**
     * A plain ArrayList; it is changed only from the lifecycle callbacks, which the platform
     * delivers on the main thread.
     */
    private final List<Activity> activities = new ArrayList<>();
    private ReadStyle lastReadStyle;
    /**
     * False at process start, so the tip can show again after a restart.
     */
    private boolean settingTipCleared;

    public GlobalApp() {
        // Assigning before onCreate lets code that runs during super.onCreate already reach the
        // instance.
        instance = this;
    }

    public static GlobalApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Skips init when the loader already has a configuration, so an earlier setup is kept as
        // it is.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        FBReaderApp.init(this);
        // Activities are added when created and removed when destroyed, so the list holds every
        // not-yet-destroyed activity in creation order; the other events change nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * Synchronized so the helper is built once even if two threads ask first at the same time; it
     * then lives for the rest of the process.
     */
    public synchronized DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(this);
        }
        return databaseHelper;
    }

    /** The open activities, oldest first. */
    public List<Activity> getActivities() {
        // Returns the live list itself, not a copy, so callers see later changes and any change
        // they make alters the tracking.
        return activities;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Display options for book covers: the default cover while loading, when empty and on failure. */
    public DisplayImageOptions getImageOptions() {
        return imageOptions(R.drawable.rv3_default_cover_ixneren);
    }

    /** Display options for user avatars: a plain head while loading, when empty and on failure. */
    public DisplayImageOptions getAvatarOptions() {
        return imageOptions(R.drawable.icon_user_head_default);
    }

    /**
     * One drawable covers loading, empty URI and failure, and loaded images are cached both in
     * memory and on disk.
     */
    private static DisplayImageOptions imageOptions(int placeholder) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /** Whether the settings entry has news for the user: a newer app version was found. */
    public boolean hasNewSettingTip() {
        // Once cleared, the tip stays off for the rest of the process even if a newer version
        // turns up later.
        return !settingTipCleared && AppUpdateManager.getInstance().hasNewVersion();
    }

    /** The settings screen was opened: its tip is seen. */
    public void clearNewSettingTip() {
        settingTipCleared = true;
    }

    /** The shelf's timed sync steps every minute when the sync interval is under five minutes. */
    public boolean useShortSyncInterval() {
        // Example: an interval of 3 gives true, while 5 or more gives false.
        return SyncPreferences.getInstance().getSyncIntervalMinutes() < 5;
    }

    /** The reading style that was left for another one (ReaderPrefs.setReadStyle); null at first. */
    public ReadStyle getLastReadStyle() {
        return lastReadStyle;
    }

    public void setLastReadStyle(ReadStyle lastReadStyle) {
        this.lastReadStyle = lastReadStyle;
    }
}
