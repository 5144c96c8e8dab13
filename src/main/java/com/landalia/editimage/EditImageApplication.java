/*
 * Stores the application context in AppContextHolder at process start, before any screen or helper
 * reads it.
 */
package com.landalia.editimage;

import android.app.Application;

import com.landalia.pluginmain.AppContextHolder;

public class EditImageApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
    }
}
