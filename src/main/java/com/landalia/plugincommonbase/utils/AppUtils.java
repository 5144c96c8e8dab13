/*
 * Small helpers that give a display name for a picked Uri and a timestamp string for saving.
 */
package com.landalia.plugincommonbase.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * The display name of a content Uri, or the last path segment of any other Uri.
     */
    public static String getFileName(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                    return cursor.getString(0);
                }
            }
        }
        return uri.getLastPathSegment();
    }

    public static String getCurrentTime() {
        // Locale.US keeps ASCII digits in any device language. A new formatter on each call means
        // no SimpleDateFormat instance is shared across threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
