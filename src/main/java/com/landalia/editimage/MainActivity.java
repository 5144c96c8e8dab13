/*
 * Launcher screen where five buttons swap a QrTypeFragment into the container by index. One button
 * opens MakeTushuoActivity, and another sends the typed text to LoveRegionStep2Activity as a
 * QrCodeRequest extra. The Back key first lets the shown fragment consume it through
 * showConfigView.
 */
package com.landalia.editimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.landalia.editimage.imagetohtml.MakeTushuoActivity;
import com.landalia.editimage.loveregionactivity.LoveRegionStep2Activity;
import com.landalia.plugincommonbase.BaseActivity;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.yctpscqapp.R;

/**
 * The launcher: the five QR types shown below it, the photo to HTML screen, and the love letter
 * QR screen for the text typed here.
 */
public class MainActivity extends BaseActivity {
    /**
     * The array order defines the type index passed to QrTypeFragment: btn_qr_text is 0,
     * btn_qr_vcard 1, btn_qr_wifi 2, btn_qr_qq 3 and btn_qr_wechat 4.
     */
    private static final int[] TYPE_BUTTONS = {R.id.btn_qr_text, R.id.btn_qr_vcard, R.id.btn_qr_wifi,
            R.id.btn_qr_qq, R.id.btn_qr_wechat};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TYPE_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.btn_make_tushuo).setOnClickListener(this);
        findViewById(R.id.btn_love_letter).setOnClickListener(this);
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // fragment already in the container, and replacing it would discard that fragment's state.
        if (savedInstanceState == null) {
            showQrType(0);
        }
    }

    private void showQrType(int type) {
        // commitNow applies the replacement synchronously, so findFragmentById in onBackPressed
        // sees the new fragment at once.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, QrTypeFragment.newInstance(type)).commitNow();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // A linear scan maps the clicked id to its index; for example, a click on btn_qr_wifi
        // matches index 2 and shows type 2.
        for (int type = 0; type < TYPE_BUTTONS.length; type++) {
            if (TYPE_BUTTONS[type] == id) {
                showQrType(type);
            }
        }
        if (id == R.id.btn_make_tushuo) {
            startActivity(new Intent(this, MakeTushuoActivity.class));
        } else if (id == R.id.btn_love_letter) {
            String text = ((EditText) findViewById(R.id.edt_love_letter)).getText().toString();
            Intent intent = new Intent(this, LoveRegionStep2Activity.class);
            // QrCodeRequest is Serializable, so the typed text travels inside the intent as a
            // serializable extra.
            intent.putExtra("extra_intent_requst", new QrCodeRequest(text));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A true return from showConfigView consumes the key and keeps the activity. Otherwise the
        // default Back handling runs.
        if (fragment instanceof QrTypeFragment && ((QrTypeFragment) fragment).showConfigView()) {
            return;
        }
        super.onBackPressed();
    }
}
