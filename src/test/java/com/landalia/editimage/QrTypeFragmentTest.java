/*
 * Robolectric tests of the QR form fragment inside MainActivity. Each test fills fields, taps
 * generate and waits until the qrcode view holds a drawable from the background render. It then
 * decodes that bitmap with ZXing to check the encoded text. Background and logo pictures are fed
 * in by calling the fragment's onActivityResult directly, with no picker. Saving is checked
 * through PermissionActivity, first denied and then granted.
 */
package com.landalia.editimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.TestSupport;
import com.landalia.pluginmain.update.PermissionActivity;
import com.yctpscqapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QrTypeFragmentTest {
    private MainActivity launcher;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        launcher = Robolectric.setupActivity(MainActivity.class);
    }

    private void type(int buttonId) {
        launcher.findViewById(buttonId).performClick();
    }

    private void fill(int id, String text) {
        ((EditText) launcher.findViewById(id)).setText(text);
    }

    /** Taps generate, waits for the result and goes back to the options. */
    private Bitmap generate() throws Exception {
        // Clearing the drawable first makes the wait below see this render, not the picture left
        // by the previous generate.
        ImageView qr = launcher.findViewById(R.id.qrcode);
        qr.setImageDrawable(null);
        launcher.findViewById(R.id.generate).performClick();
        TestSupport.waitFor(() -> qr.getDrawable() != null);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.resultViewContainer).getVisibility());
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // Going back to the options after each render puts the form views in reach again for the
        // next fill and type calls.
        launcher.onBackPressed();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.configViewContainer).getVisibility());
        return bitmap;
    }

    /**
     * Delivers the result straight to the fragment in fragment_container, with the image as a file
     * URI, in place of a real picker.
     */
    private void pick(int requestCode, File image) {
        launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .onActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /**
     * Writes a 200 by 200 PNG of one solid colour into the app's files folder.
     */
    private File image(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(launcher.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void eachTypeEncodesTheTextItBuilt() throws Exception {
        fill(R.id.contents_edt, "hello world");
        assertEquals("hello world", TestSupport.decode(generate()));
        // Empty content does not fail: the fragment encodes the fixed text noting input in its
        // place.
        fill(R.id.contents_edt, "");
        assertEquals("noting input", TestSupport.decode(generate()));

        type(R.id.btn_qr_vcard);
        fill(R.id.name_edt, "Ann Lee");
        fill(R.id.phone_edt, "5551234");
        fill(R.id.mail_edt, "ann@example.org");
        fill(R.id.url_edt, "http://ann.example.org");
        fill(R.id.birth_edt, "1990-01-02");
        fill(R.id.wechat_edt, "annwx");
        fill(R.id.qq_edt, "12345");
        fill(R.id.address_edt, "Main Street 1");
        fill(R.id.introduce_edt, "painting");
        String vcard = TestSupport.decode(generate());
        // The vCard must open with a version 4.0 header and CRLF line ends. The other fields are
        // checked only as substrings, so their order is free. QQ and WeChat share the NOTE line,
        // the introduction goes to INTEREST, and the address sits between semicolons as one part
        // of the address value.
        assertTrue(vcard, vcard.startsWith("BEGIN:VCARD\r\nVERSION:4.0\r\n"));
        for (String line : new String[]{"FN:Ann Lee", "TEL:5551234", "EMAIL:ann@example.org", "URL:http://ann.example.org",
                "BDAY;VALUE=text:1990-01-02", "NOTE:QQ: 12345 WeChat: annwx", "INTEREST:painting", ";Main Street 1;"}) {
            assertTrue(line + " in " + vcard, vcard.contains(line));
        }

        type(R.id.btn_qr_wifi);
        // The values show the escaping. The SSID is trimmed and its semicolon escaped. The
        // password keeps its spaces and has its colon, comma and backslash escaped with a
        // backslash.
        fill(R.id.wifi_account_edt, " home;1 ");
        fill(R.id.wifi_password_edt, " se:c,r\\et ");
        // As a runtime string this reads WIFI:S:home\;1;P: se\:c\,r\\et ;T: and, with no radio
        // picked, the type is empty, so the code ends in T:;;.
        String wifi = "WIFI:S:home\\;1;P: se\\:c\\,r\\\\et ;T:";
        assertEquals(wifi + ";;", TestSupport.decode(generate()));
        int[] radios = {R.id.wpa_btn, R.id.wep_btn, R.id.no_encrypt_btn};
        String[] security = {"WPA", "WEP", "nopass"};
        // Each radio changes only the T value, to WPA, WEP or nopass in turn, before the closing
        // ;;.
        for (int i = 0; i < radios.length; i++) {
            launcher.findViewById(radios[i]).performClick();
            assertEquals(wifi + security[i] + ";;", TestSupport.decode(generate()));
        }

        // The QQ and WeChat forms encode their text exactly as typed.
        type(R.id.btn_qr_qq);
        fill(R.id.qq_contents_edt, "qq 778899");
        assertEquals("qq 778899", TestSupport.decode(generate()));
        type(R.id.btn_qr_wechat);
        fill(R.id.weixin_contents_edt, "wechat annwx");
        assertEquals("wechat annwx", TestSupport.decode(generate()));
    }

    @Test
    public void unreadableColourShowsTheConfigErrorAndRendersNothing() {
        // A colour field that cannot be parsed stops generation before any render: the config
        // error toast shows and the result view stays hidden.
        fill(R.id.colorDark, "dark");
        launcher.findViewById(R.id.generate).performClick();
        assertEquals(launcher.getString(R.string.error_check_your_config), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, launcher.findViewById(R.id.resultViewContainer).getVisibility());
    }

    @Test
    public void backgroundAndLogoChangeThePictureAndRemovingRestoresIt() throws Exception {
        fill(R.id.contents_edt, "styled");
        Bitmap plain = generate();
        File background = image("bg.png", Color.rgb(40, 120, 200));
        // The fragment answers request code 822 as the background pick, which the path label check
        // on the next line confirms.
        pick(822, background);
        assertEquals(background.getPath(), ((TextView) launcher.findViewById(R.id.txt_background_img_path)).getText().toString());
        Bitmap withBackground = generate();
        // The background must change the pixels while the code still decodes to the same text.
        assertFalse(plain.sameAs(withBackground));
        assertEquals("styled", TestSupport.decode(withBackground));

        File logo = image("logo.png", Color.RED);
        // Request code 379 fills the logo path label, so the fragment treats it as the logo pick.
        pick(379, logo);
        assertEquals(logo.getPath(), ((TextView) launcher.findViewById(R.id.txt_logo_img_path)).getText().toString());
        Bitmap withLogo = generate();
        assertFalse(withBackground.sameAs(withLogo));
        assertEquals("styled", TestSupport.decode(withLogo));

        launcher.findViewById(R.id.removeBackgroundImage).performClick();
        launcher.findViewById(R.id.removeLogoImage).performClick();
        // sameAs compares pixels. With both pictures removed, the render must match the first
        // plain one exactly, which requires rendering to give the same output for the same
        // options.
        assertTrue(plain.sameAs(generate()));
    }

    @Test
    public void saveWritesThePngOnlyWithStoragePermission() throws Exception {
        // Unlike generate(), this stays on the result after rendering and does not go back to the
        // options.
        fill(R.id.contents_edt, "keep me");
        launcher.findViewById(R.id.generate).performClick();
        ImageView qr = launcher.findViewById(R.id.qrcode);
        TestSupport.waitFor(() -> qr.getDrawable() != null);

        launcher.findViewById(R.id.open).performClick();
        // Without permission, open starts PermissionActivity through the application. The intent
        // is therefore read from the application's shadow, not the activity's.
        Intent ask = shadowOf(launcher.getApplication()).getNextStartedActivity();
        // Denying both requested permissions must end in the permission tip toast.
        Robolectric.buildActivity(PermissionActivity.class, ask).setup().get().onRequestPermissionsResult(1,
                ask.getStringArrayExtra("permissions"), new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(launcher.getString(R.string.pls_give_needed_permission_tips), ShadowToast.getTextOfLatestToast());

        // Once the permissions are granted, open saves at once and shows the image_save_to text
        // followed by the path.
        shadowOf(launcher.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launcher.findViewById(R.id.open).performClick();
        String shown = ((TextView) launcher.findViewById(R.id.txt_generate_img_path)).getText().toString();
        // savedImagePath is a static field of QrTypeFragment. It is read here to find the written
        // file, which must decode back to the same text.
        assertEquals(launcher.getString(R.string.image_save_to) + QrTypeFragment.savedImagePath, shown);
        Bitmap saved = BitmapFactory.decodeFile(QrTypeFragment.savedImagePath);
        assertNotNull(saved);
        assertEquals("keep me", TestSupport.decode(saved));
    }
}
