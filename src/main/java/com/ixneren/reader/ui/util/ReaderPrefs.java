/*
 * Static getters and setters for the reading screen's settings, each backed by one key in a
 * private SharedPreferences file and written with apply, so saving runs in the background and
 * never blocks the caller. Each getter supplies the default used before that setting is first
 * saved. Two setters do more than store: setAnimation also pushes the animation into the running
 * FBReader engine, and setReadStyle with exitNightMode remembers the last day style so that
 * leaving night mode restores it.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixneren.reader.ui.view.readmenu.ReadStyle;
import com.iwanvi.common.CommonApp;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;

/**
 * The reader's settings, kept in the app's preferences file "reader_prefs".
 */
public class ReaderPrefs {

    private static final String USE_SYSTEM_BRIGHTNESS = "use_system_brightness";
    private static final String BRIGHTNESS = "brightness";
    private static final String ORIENTATION = "orientation";
    private static final String ANIMATION = "animation";
    private static final String VOLUME_KEY_TURN_PAGE = "volume_key_turn_page";
    private static final String SCREEN_PROTECT_TIME = "screen_protect_time";
    private static final String AUTO_PAGE = "auto_page";
    private static final String READ_STYLE = "read_style";
    private static final String DAY_STYLE = "day_style";

    /**
     * Looked up on every call instead of kept; the platform returns the same instance for the same
     * file name.
     */
    public static SharedPreferences getPrefs() {
        return CommonApp.getAppContext().getSharedPreferences("reader_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isUseSystemBrightness() {
        return getPrefs().getBoolean(USE_SYSTEM_BRIGHTNESS, true);
    }

    public static void setUseSystemBrightness(boolean use) {
        getPrefs().edit().putBoolean(USE_SYSTEM_BRIGHTNESS, use).apply();
    }

    /** 0 to 100. */
    public static int getBrightness() {
        return getPrefs().getInt(BRIGHTNESS, 50);
    }

    public static void setBrightness(int brightness) {
        getPrefs().edit().putInt(BRIGHTNESS, brightness).apply();
    }

    /** "portrait" or "landscape". */
    public static String getOrientation() {
        return getPrefs().getString(ORIENTATION, "portrait");
    }

    public static void setOrientation(String orientation) {
        getPrefs().edit().putString(ORIENTATION, orientation).apply();
    }

    public static ZLViewEnums.Animation getAnimation() {
        // Stored by enum name and defaults to curl; a stored name the enum does not know makes
        // valueOf throw IllegalArgumentException.
        return ZLViewEnums.Animation.valueOf(getPrefs().getString(ANIMATION, ZLViewEnums.Animation.curl.name()));
    }

    /** Also hands the animation to the engine, which takes it up on its next resetAnimation. */
    public static void setAnimation(ZLViewEnums.Animation animation) {
        getPrefs().edit().putString(ANIMATION, animation.name()).apply();
        // Reaches the engine through FBReaderApp.Instance, so it relies on the engine already
        // being set up, as GlobalApp.onCreate does.
        FBReaderApp.Instance().getBookReader().getAnimationManager().setAnimation(animation);
    }

    public static boolean isVolumeKeyTurnPage() {
        return getPrefs().getBoolean(VOLUME_KEY_TURN_PAGE, true);
    }

    public static void setVolumeKeyTurnPage(boolean turnPage) {
        getPrefs().edit().putBoolean(VOLUME_KEY_TURN_PAGE, turnPage).apply();
    }

    /** Milliseconds the screen stays on; Integer.MAX_VALUE means always. */
    public static int getScreenProtectTime() {
        // The default of 300000 ms is five minutes.
        return getPrefs().getInt(SCREEN_PROTECT_TIME, 300000);
    }

    public static void setScreenProtectTime(int time) {
        getPrefs().edit().putInt(SCREEN_PROTECT_TIME, time).apply();
    }

    public static boolean isAutoPage() {
        return getPrefs().getBoolean(AUTO_PAGE, false);
    }

    public static void setAutoPage(boolean autoPage) {
        getPrefs().edit().putBoolean(AUTO_PAGE, autoPage).apply();
    }

    public static ReadStyle getReadStyle() {
        // Stored as the style's string value and turned back with toStyle; CLASSIC when nothing is
        // saved.
        return ReadStyle.toStyle(getPrefs().getString(READ_STYLE, ReadStyle.CLASSIC.value()));
    }

    /**
     * The day style that is left is recorded as the last style (GlobalApp.getLastReadStyle), and
     * kept as the style to come back to when night mode is left.
     */
    public static void setReadStyle(ReadStyle style) {
        // Read before anything is written, because the old style is the one that gets remembered.
        ReadStyle current = getReadStyle();
        SharedPreferences.Editor editor = getPrefs().edit();
        // Example: going from CLASSIC to a night style saves CLASSIC as DAY_STYLE and as the last
        // style, while going from a night style back to day saves neither, so the remembered day
        // style survives a night session; setting the same style again records nothing.
        if (current != style && !ReadStyle.isNight(current)) {
            GlobalApp.getInstance().setLastReadStyle(current);
            editor.putString(DAY_STYLE, current.value());
        }
        // The new style and the remembered day style go out in one apply, so they are saved
        // together.
        editor.putString(READ_STYLE, style.value()).apply();
    }

    public static void exitNightMode() {
        // Restores DAY_STYLE, or CLASSIC if none was ever saved; since it goes through
        // setReadStyle, calling it while a day style is active remembers that style in place of
        // the old one.
        setReadStyle(ReadStyle.toStyle(getPrefs().getString(DAY_STYLE, ReadStyle.CLASSIC.value())));
    }
}
