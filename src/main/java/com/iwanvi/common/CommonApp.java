/*
 * Keeps the single Application object in a static field that its constructor sets, so library code
 * can fetch the context without being given one. Every getter returns null until the application
 * object has been constructed.
 */
package com.iwanvi.common;

import android.app.Application;
import android.content.Context;

/**
 * Base application of the shared library. The app's own Application extends it, so the library
 * can reach the application context without one being passed in.
 */
public class CommonApp extends Application {
    private static CommonApp instance;

    public CommonApp() {
        instance = this;
    }

    public static CommonApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Package name of the app that hosts this library.
     */
    public static String getHostPackageName() {
        return instance.getPackageName();
    }
}
