/*
 * Transient screen started by PermissionUtils.request. It shows the system prompt for the
 * permission names in its extra, then reports back through PermissionUtils.onResult and finishes.
 */
package com.landalia.pluginmain.update;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * An invisible screen that asks the user for PermissionUtils' permissions and hands the answer
 * back.
 */
public class PermissionActivity extends AppCompatActivity {
    static final String EXTRA_PERMISSIONS = "permissions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation, so a rotation while the prompt is open does not ask
        // again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // onResult rechecks the permissions itself, so the grant array is not passed along.
        PermissionUtils.onResult(this);
        finish();
    }
}
