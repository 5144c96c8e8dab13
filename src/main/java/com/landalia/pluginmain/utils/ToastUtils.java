/*
 * Shows a string-resource toast at once; duration goes straight to Toast.makeText.
 */
package com.landalia.pluginmain.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
