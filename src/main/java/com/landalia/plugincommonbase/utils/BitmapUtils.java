/*
 * Saves a bitmap as a PNG file, named by the current millisecond, in the folder from
 * FileUtils.getSaveDir.
 */
package com.landalia.plugincommonbase.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * Writes the bitmap as a PNG into the save folder and returns the file's path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap) throws IOException {
        File file = new File(FileUtils.getSaveDir(context), System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG. A false return becomes an IOException, so
            // callers get no path for a file that failed to encode.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG encoding failed");
            }
        }
        return file.getAbsolutePath();
    }
}
