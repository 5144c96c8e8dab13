/*
 * Builds cloud request addresses: the server base comes from a string resource, plus the common
 * GET query parameters.
 */
package com.landalia.pluginmain.cloudmodule;

import android.content.Context;
import android.net.Uri;

import com.landalia.pluginmain.AppContextHolder;
import com.yctpscqapp.R;

public class CloudRequestHelper {
    /**
     * The server's address, a setting (string resource cloud_server_url).
     */
    static String getServerUrl() {
        return AppContextHolder.getContext().getString(R.string.cloud_server_url);
    }

    /**
     * The common query parameters of a GET request: the app's package and the platform. The
     * first one starts the query with '?' when first is true, else it follows others with '&'.
     */
    public static String buildGetCommP(boolean first) {
        Context context = AppContextHolder.getContext();
        // For example, with first set to true and package a.b, the result is
        // ?pkg=a.b&platform=android; with false it begins &pkg=a.b instead.
        return (first ? "?" : "&") + "pkg=" + Uri.encode(context.getPackageName()) + "&platform=android";
    }
}
