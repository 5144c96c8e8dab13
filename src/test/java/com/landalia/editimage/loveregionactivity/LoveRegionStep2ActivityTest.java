/*
 * Robolectric tests of the love letter step-two screen against a CloudStubServer on port 8731,
 * started before and stopped after each test. Generating uploads the letter once and shows a code
 * for a query link carrying the returned identifier. It charges one unit from a balance kept in
 * the love_letter table of PluginmainDataBase. The tests also cover a missing balance row, a zero
 * balance, a missing request and an unreachable server. They also cover saving into qr_history and
 * sharing through a FileProvider URI.
 */
package com.landalia.editimage.loveregionactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.TestSupport;
import com.landalia.pluginmain.cloudmodule.CloudRequestHelper;
import com.landalia.pluginmain.cloudmodule.qrcode.QrCodeRequest;
import com.landalia.pluginmain.room.PluginmainDataBase;
import com.landalia.pluginmain.update.PermissionActivity;
import com.landalia.stubs.CloudStubServer;
import com.yctpscqapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoveRegionStep2ActivityTest {
    /**
     * Every generated code must start with this prefix. The identifier follows it up to the first
     * &, and the rest comes from CloudRequestHelper.buildGetCommP(false).
     */
    private static final String URL = "http://api.example/qrcode/querySingleQrcodeUrl?identifie=";
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudStubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = CloudStubServer.start(8731);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a row directly with SQL, setting only the balance column, so the screen shows it at
     * launch.
     */
    private void storeBalance(int balance) {
        PluginmainDataBase.getInstance(app).getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO love_letter (balance) VALUES (?)", new Object[]{balance});
    }

    /**
     * A null letter leaves the request extra out, which the error-tip test needs. settle lets the
     * balance load finish before the caller reads the label.
     */
    private LoveRegionStep2Activity launch(String letter) throws Exception {
        Intent intent = new Intent(app, LoveRegionStep2Activity.class);
        if (letter != null) {
            intent.putExtra("extra_intent_requst", new QrCodeRequest(letter));
        }
        LoveRegionStep2Activity activity = Robolectric.buildActivity(LoveRegionStep2Activity.class, intent).setup().get();
        TestSupport.settle();
        return activity;
    }

    private static String balance(LoveRegionStep2Activity activity) {
        return ((TextView) activity.findViewById(R.id.txt_love_times_number)).getText().toString();
    }

    /**
     * Clears the old drawable so the wait sees only this render, then returns the decoded text.
     */
    private static String generate(LoveRegionStep2Activity activity) throws Exception {
        ImageView qr = activity.findViewById(R.id.qrcode);
        qr.setImageDrawable(null);
        activity.findViewById(R.id.generate).performClick();
        TestSupport.waitFor(() -> qr.getDrawable() != null);
        android.graphics.Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        return TestSupport.decode(bm);
    }

    @Test
    public void generateUploadsTheLetterShowsItsCodeAndChargesOnce() throws Exception {
        storeBalance(3);
        LoveRegionStep2Activity activity = launch("I love you");
        assertEquals("3", balance(activity));

        String text = generate(activity);
        assertTrue(text, text.startsWith(URL));
        // The identifier is cut between the prefix and the first &. The server must hold the
        // letter under it, and the whole text must be the prefix, the identifier and the common
        // parameters.
        String id = text.substring(URL.length(), text.indexOf('&'));
        assertEquals("I love you", server.textOf(id));
        assertEquals(URL + id + CloudRequestHelper.buildGetCommP(false), text);
        // The charge lands after the code appears, so it is awaited: balance 3 becomes 2.
        TestSupport.waitFor(() -> balance(activity).equals("2"));

        // Back from the result returns true and shows the options again. Generating again must
        // give the same text.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.configViewContainer).getVisibility());
        assertEquals(text, generate(activity));
        TestSupport.settle();
        // One upload in total and a balance still at 2 show that the second generate neither
        // uploaded nor charged.
        assertEquals(1, server.count());
        assertEquals("2", balance(activity));
    }

    @Test
    public void balanceIsTenWithoutARowAndZeroUploadsNothing() throws Exception {
        // With no love_letter row the screen shows a balance of 10.
        LoveRegionStep2Activity activity = launch("a");
        assertEquals("10", balance(activity));
        // Forgets the database object of the first launch before the row with balance 0 is
        // written.
        TestSupport.resetSingletons();
        storeBalance(0);
        activity = launch("a");
        assertEquals("0", balance(activity));
        // At zero the tap only shows the no-balance toast, and the server receives nothing.
        activity.findViewById(R.id.generate).performClick();
        TestSupport.settle();
        assertEquals(app.getString(R.string.tabs_home_love_region_steps_two_no_letter_balance), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.count());
    }

    @Test
    public void noRequestOrNoServerShowsTheErrorTipAndChargesNothing() throws Exception {
        storeBalance(3);
        String tip = app.getString(R.string.tabs_home_love_region_steps_one_tips_error_tips);
        // Without a request extra, generate shows the error tip.
        LoveRegionStep2Activity activity = launch(null);
        activity.findViewById(R.id.generate).performClick();
        TestSupport.settle();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());

        // With the server stopped the upload fails. The error tip arrives asynchronously, the
        // options stay shown and a fresh launch still reads balance 3.
        server.stop();
        // Clears the earlier identical toast so the wait passes only on the new one.
        ShadowToast.reset();
        activity = launch("a");
        activity.findViewById(R.id.generate).performClick();
        LoveRegionStep2Activity screen = activity;
        TestSupport.waitFor(() -> tip.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.configViewContainer).getVisibility());
        assertEquals("3", balance(launch("a")));
        // Restarted so that tearDown has a running server to stop.
        server = CloudStubServer.start(8731);
    }

    @Test
    public void saveStoresHistoryAndShareSendsTheImage() throws Exception {
        LoveRegionStep2Activity activity = launch("my letter");
        generate(activity);
        ViewGroup title = activity.findViewById(R.id.custom_title);
        // Child 2 of the title bar is tapped before any save and only shows the tost_2 toast.
        // After the save below, the same tap starts a share.
        title.getChildAt(2).performClick();
        assertEquals(app.getString(R.string.tost_2), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.open).performClick();
        // Without storage permission, open starts PermissionActivity from the application, and
        // denying both permissions shows the permission tip.
        Intent ask = shadowOf(app).getNextStartedActivity();
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        permissionActivity.onRequestPermissionsResult(1, ask.getStringArrayExtra("permissions"),
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.pls_give_needed_permission_tips), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.open).performClick();
        String shown = ((TextView) activity.findViewById(R.id.txt_generate_img_path)).getText().toString();
        // The saved path is read from the label after the image_save_to prefix, and it must name a
        // decodable PNG.
        String path = shown.substring(app.getString(R.string.image_save_to).length());
        assertTrue(shown, shown.startsWith(app.getString(R.string.image_save_to)) && path.endsWith(".png"));
        assertTrue(BitmapFactory.decodeFile(path) != null);
        // The history row is written in the background, so work is settled before the query. The
        // row must hold the letter and the saved path.
        TestSupport.settle();
        try (Cursor row = PluginmainDataBase.getInstance(app).getOpenHelper().getReadableDatabase()
                .query("SELECT content, imgPath FROM qr_history")) {
            assertTrue(row.moveToFirst());
            assertEquals("my letter", row.getString(0));
            assertEquals(path, row.getString(1));
        }

        title.getChildAt(2).performClick();
        // Sharing goes through a chooser that wraps ACTION_SEND. The stream URI uses the
        // FileProvider authority and ends in the saved file's name.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.landalia.editimage.FileProvider", uri.getAuthority());
        assertEquals(new File(path).getName(), uri.getLastPathSegment());

        // Child 0 of the title bar finishes the screen.
        title.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
