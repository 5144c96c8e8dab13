/*
 * Lazily created singleton that decides on every call whether generated pages go to internal
 * storage, based on the current external storage state.
 */
package com.landalia.editimage.imagetohtml.storage;

import android.content.Context;
import android.os.Environment;

/** Tells where generated pages are kept. */
public class HtmlStorageChecker {
    private static HtmlStorageChecker instance;
    private final Context context;

    private HtmlStorageChecker(Context context) {
        // Holding the application context lets the singleton outlive any activity passed to
        // getInstance.
        this.context = context.getApplicationContext();
    }

    public static synchronized HtmlStorageChecker getInstance(Context context) {
        if (instance == null) {
            instance = new HtmlStorageChecker(context);
        }
        return instance;
    }

    /** True: internal storage (getFilesDir), because external storage is unavailable. */
    public boolean isLaboratory() {
        // Both checks matter, because storage may report as mounted while the app folder still
        // comes back null.
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || context.getExternalFilesDir(null) == null;
    }
}
