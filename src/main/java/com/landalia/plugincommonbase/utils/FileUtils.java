/*
 * Returns the app's external Pictures folder and creates it if needed; the mkdirs result is
 * ignored because it is false when the folder exists.
 */
package com.landalia.plugincommonbase.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    /**
     * The folder saved pictures go to: the app's external Pictures folder, which the
     * FileProvider shares.
     */
    public static File getSaveDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir;
    }
}
