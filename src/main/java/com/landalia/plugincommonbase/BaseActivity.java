/*
 * Common activity base with a no-op click listener, so screens can call setOnClickListener(this)
 * and override onClick.
 */
package com.landalia.plugincommonbase;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens; subclasses that register themselves as a click listener call
 * super.onClick first.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
