/*
 * Static holder for the application context. getContext returns null until init runs, and init
 * keeps the application context even when an activity is passed.
 */
package com.landalia.pluginmain;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own. The Application sets it
 * at start.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
