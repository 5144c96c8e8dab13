/*
 * Permission request flow. permission expands group names into concrete permissions, callback
 * stores the answer handler, and request answers at once when all are held or else starts
 * PermissionActivity. The open request waits in a static field until PermissionActivity calls
 * onResult, which clears it and calls onGranted or onDenied. Only one request can wait; starting
 * another replaces it, and the first one's callback is then never called.
 */
package com.landalia.pluginmain.update;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.landalia.pluginmain.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions, or permission groups such as android.permission-group.STORAGE, and
 * answers onGranted when all are held, else onDenied. Missing ones are asked for through
 * PermissionActivity.
 */
public class PermissionUtils {
    /**
     * The request waiting for PermissionActivity's answer; null when none is open.
     */
    private static PermissionUtils pending;
    private final String[] permissions;
    private SimpleCallback callback;

    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    private PermissionUtils(String[] permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            // For example, {STORAGE, CAMERA} becomes {READ_EXTERNAL_STORAGE,
            // WRITE_EXTERNAL_STORAGE, CAMERA}.
            if (Manifest.permission_group.STORAGE.equals(permission)) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                list.add(permission);
            }
        }
        this.permissions = list.toArray(new String[0]);
    }

    public static PermissionUtils permission(String[] permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * callback must be set before request, because the already-granted path calls it without a
     * null check.
     */
    public void request() {
        Context context = AppContextHolder.getContext();
        if (allGranted(context)) {
            callback.onGranted();
            return;
        }
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, permissions);
        // Required because the application context, not an activity, starts the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An empty permission list counts as all granted.
     */
    private boolean allGranted(Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by PermissionActivity once the user answered.
     */
    static void onResult(Context context) {
        PermissionUtils request = pending;
        // The field is cleared before calling back, so a callback that starts a new request does
        // not have that request wiped.
        pending = null;
        if (request == null || request.callback == null) {
            return;
        }
        // The answer comes from the current grant state rather than from the prompt's result
        // array.
        if (request.allGranted(context)) {
            request.callback.onGranted();
        } else {
            request.callback.onDenied();
        }
    }
}
