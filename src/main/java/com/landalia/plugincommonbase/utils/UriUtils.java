/*
 * Turns a picked image Uri into a path usable with file APIs, trying the cheapest source first.
 */
package com.landalia.plugincommonbase.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Resolves a picked image's Uri to a file path.
 */
public class UriUtils {
    /**
     * A file Uri gives its path; a content Uri gives the media store's file column when it has one,
     * else its bytes are copied into the cache folder and that copy's path is given.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Some providers expose the DATA column holding a real path. When it is present and
        // non-null it is returned without copying.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (IllegalArgumentException noDataColumn) {
            // documents providers have no file column
        }
        // The millisecond suffix gives each copy its own name in the cache folder.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Wrapping the error in UncheckedIOException keeps getPath's signature plain while a
            // read or write failure still reaches the caller.
            throw new UncheckedIOException(e);
        }
        return copy.getAbsolutePath();
    }
}
