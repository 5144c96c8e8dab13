/*
 * Robolectric tests of the launcher screen. Each of the five QR type buttons must leave exactly
 * its own form block visible. Two buttons must start MakeTushuoActivity and
 * LoveRegionStep2Activity, and the test builds both screens from the recorded intents. The back
 * key must step from the result view to the options before it finishes the activity. Every test
 * gets a freshly set-up MainActivity after the singletons are reset.
 */
package com.landalia.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.landalia.TestSupport;
import com.landalia.editimage.imagetohtml.MakeTushuoActivity;
import com.landalia.editimage.loveregionactivity.LoveRegionStep2Activity;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.yctpscqapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity launcher;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        launcher = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Returns the index in blocks of the one visible form block, or -1 when none is visible. A
     * second visible block fails the test at once. The indices follow the button order in the test
     * below, so 0 is the text form.
     */
    private int visibleTypeBlock() {
        int[] blocks = {R.id.txt_linear, R.id.exchange_linear, R.id.wifi_linear, R.id.qq_linear, R.id.weixin_linear};
        int visible = -1;
        for (int i = 0; i < blocks.length; i++) {
            if (launcher.findViewById(blocks[i]).getVisibility() == View.VISIBLE) {
                assertEquals("one block at a time", -1, visible);
                visible = i;
            }
        }
        return visible;
    }

    @Test
    public void typeButtonsShowTheirQrFormAndEachScreenOpens() throws Exception {
        // At start the text form, index 0, is the one shown.
        assertEquals(0, visibleTypeBlock());
        int[] buttons = {R.id.btn_qr_text, R.id.btn_qr_vcard, R.id.btn_qr_wifi, R.id.btn_qr_qq, R.id.btn_qr_wechat};
        for (int type = 0; type < buttons.length; type++) {
            launcher.findViewById(buttons[type]).performClick();
            assertEquals(type, visibleTypeBlock());
        }

        // The click only records the intent; the test builds the target activity from it to check
        // that the screen really opens.
        launcher.findViewById(R.id.btn_make_tushuo).performClick();
        Intent tushuo = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MakeTushuoActivity.class.getName(), tushuo.getComponent().getClassName());
        ActivityController<MakeTushuoActivity> make = Robolectric.buildActivity(MakeTushuoActivity.class, tushuo).setup();
        assertTrue(make.get().findViewById(R.id.fab).isShown());

        ((EditText) launcher.findViewById(R.id.edt_love_letter)).setText("I love you");
        launcher.findViewById(R.id.btn_love_letter).performClick();
        Intent love = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoveRegionStep2Activity.class.getName(), love.getComponent().getClassName());
        // The typed letter travels as a serializable QrCodeRequest under the extra key
        // extra_intent_requst.
        assertEquals("I love you", ((QrCodeRequest) love.getSerializableExtra("extra_intent_requst")).getQrText());
        ActivityController<LoveRegionStep2Activity> letter = Robolectric.buildActivity(LoveRegionStep2Activity.class, love).setup();
        assertTrue(letter.get().findViewById(R.id.generate).isShown());
        // Lets work started by the two extra activities finish before the test ends.
        TestSupport.settle();
    }

    @Test
    public void backKeyReturnsFromTheResultToTheOptionsThenLeaves() {
        // Visibility is set by hand to reach the result state without rendering a code.
        launcher.findViewById(R.id.configViewContainer).setVisibility(View.GONE);
        launcher.findViewById(R.id.resultViewContainer).setVisibility(View.VISIBLE);
        // The first back press swaps the containers back; only the second, with the options
        // showing, finishes the activity.
        launcher.onBackPressed();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.configViewContainer).getVisibility());
        assertEquals(View.GONE, launcher.findViewById(R.id.resultViewContainer).getVisibility());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }
}
