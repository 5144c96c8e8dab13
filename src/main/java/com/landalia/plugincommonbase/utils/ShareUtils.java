/*
 * Shares a saved image file with other apps through a system chooser.
 */
package com.landalia.plugincommonbase.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.yctpscqapp.R;

import java.io.File;

public class ShareUtils {
    /**
     * Offers the image to other apps through a chooser, as a content Uri of the given
     * FileProvider authority.
     */
    public static void shareImage(Activity activity, String path, String authority) {
        // The authority must match a FileProvider declared for a folder that contains path;
        // otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the receiving app read the content Uri without holding any storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_image)));
    }
}
