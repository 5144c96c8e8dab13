/*
 * File helpers for generated pages. getHtmlPath chooses internal or external app storage through
 * HtmlStorageChecker and ensures an html folder exists, and writeFile stores text there as UTF-8.
 * AppContextHolder must be initialized before getHtmlPath runs.
 */
package com.landalia.editimage.imagetohtml.storage;

import android.content.Context;
import android.util.Log;

import com.landalia.pluginmain.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public final class HtmlFileUtils {
    private HtmlFileUtils() {
    }

    /** Path of the file in the "html" folder of the chosen storage; creates the folder. */
    public static String getHtmlPath(String name) {
        Context context = AppContextHolder.getContext();
        // A true isLaboratory means external storage is unusable, so the private files dir is
        // chosen.
        File base = HtmlStorageChecker.getInstance(context).isLaboratory()
                ? context.getFilesDir() : context.getExternalFilesDir(null);
        File dir = new File(base, "html");
        // The mkdirs result is ignored; it also returns false when the folder already exists.
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }

    /** Writes content as UTF-8; errors are logged only. */
    public static void writeFile(String path, String content) {
        // try-with-resources closes the writer, flushing the encoded text, even if write throws.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            w.write(content);
        } catch (IOException e) {
            Log.e("HtmlFileUtils", "writeFile failed: " + path, e);
        }
    }
}
