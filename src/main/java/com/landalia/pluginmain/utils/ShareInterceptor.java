/*
 * Returns true to stop the share; null is tested first, so isFinishing and isDestroyed never run
 * on null.
 */
package com.landalia.pluginmain.utils;

import android.app.Activity;

/**
 * Stops a share that could not be shown: no activity, or one that is closing.
 */
public class ShareInterceptor {
    public static boolean intercept(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
