/*
 * Robolectric tests of the picture-to-HTML screen. Its RecyclerView lists rows from AppDatabase's
 * HtmlImageDao. Its FAB asks for write storage permission before opening an image picker.
 * Confirming the dialog after a pick writes an HTML page, stores a row and opens
 * HtmlWebViewActivity. Each test resets the singletons and starts the activity itself, so rows or
 * permissions can be prepared before launch.
 */
package com.landalia.editimage.imagetohtml;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.landalia.TestSupport;
import com.landalia.editimage.room.AppDatabase;
import com.landalia.editimage.room.HtmlImageDao;
import com.landalia.editimage.room.entity.HtmlImageEntity;
import com.yctpscqapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MakeTushuoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MakeTushuoActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private void start() {
        activity = Robolectric.buildActivity(MakeTushuoActivity.class).setup().get();
    }

    private HtmlImageDao dao() {
        return AppDatabase.getInstance(app).htmlImageDao();
    }

    /**
     * Counts adapter items, not laid-out child views.
     */
    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.rcv_home)).getAdapter().getItemCount();
    }

    /** Title shown in the list's last row. */
    private String lastTitle() throws Exception {
        // Settles first so the rows are bound and laid out. The last child view is the last row
        // only while all rows fit on screen.
        TestSupport.settle();
        RecyclerView rv = activity.findViewById(R.id.rcv_home);
        return ((TextView) rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.tv_item_title)).getText().toString();
    }

    /** Taps the FAB (permission granted) and answers the picker. */
    private void answer(int result, Intent data) throws Exception {
        // With permission already granted, the FAB starts the picker at once, and that request is
        // answered with the given result and data.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
        TestSupport.settle();
    }

    /** Picks png, checks the dialog, fills it and presses button. */
    private void pick(File png, String title, String text, int button) throws Exception {
        // A tiny 8 by 8 PNG is enough, because only its path is shown and stored.
        try (var out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        var d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog shows the save_path text followed by the picked file's path.
        assertEquals(app.getString(R.string.save_path) + png.getPath(), ((TextView) d.findViewById(R.id.tv_imgpath)).getText().toString());
        ((TextInputLayout) d.findViewById(R.id.til_title)).getEditText().setText(title);
        ((TextInputLayout) d.findViewById(R.id.til_content)).getEditText().setText(text);
        d.getButton(button).performClick();
        TestSupport.settle();
        // Either button must close the dialog.
        assertFalse(d.isShowing());
    }

    /** Last web view started (drains the started activities). */
    private Intent webStarted() {
        // Reads every started activity and keeps the last one aimed at HtmlWebViewActivity.
        // Reading drains the queue, so a later call sees only newer starts, and null means no page
        // was opened.
        Intent i, web = null;
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            web = new ComponentName(app, HtmlWebViewActivity.class).equals(i.getComponent()) ? i : web;
        }
        return web;
    }

    @Test
    public void storedPageIsListedAtStart() throws Exception {
        HtmlImageEntity e = new HtmlImageEntity();
        e.title = "Stored page";
        // The row is stored before start so the list shows it at launch; only the title is set.
        dao().insertOne(e);
        start();
        assertEquals(1, rows());
        assertEquals("Stored page", lastTitle());
    }

    @Test
    public void fabAsksPermissionAndOnlyAGrantOpensPicker() {
        start();
        var shadow = shadowOf(activity);
        activity.findViewById(R.id.fab).performClick();
        // Without a grant, the permission request is recorded as an activity started for result
        // with request code 1, and nothing else is started.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        String[] asked = {WRITE_EXTERNAL_STORAGE};
        // -1 is PERMISSION_DENIED and opens nothing; 0 is PERMISSION_GRANTED and opens the picker.
        activity.onRequestPermissionsResult(1, asked, new int[]{-1});
        assertNull(shadow.getNextStartedActivityForResult());
        activity.onRequestPermissionsResult(1, asked, new int[]{0});
        var picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/* 0", picker.intent.getAction() + " " + picker.intent.getType() + " " + picker.requestCode);
    }

    @Test
    public void okWritesHtmlStoresRowAndOpensIt() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        start();
        // Two rounds check that each new page adds a row at the end of the list.
        for (int n = 1; n <= 2; n++) {
            File png = new File(app.getFilesDir(), n + ".png");
            String title = "Title " + n, text = "Text " + n;
            pick(png, title, text, BUTTON_POSITIVE);
            int want = n;
            TestSupport.waitFor(() -> rows() == want);
            assertEquals(title, lastTitle());
            String path = webStarted().getStringExtra("htmlPath");
            // The page file name is 32 lowercase hex characters plus .html, and the page holds the
            // title, the text and the picture path.
            assertTrue(path, new File(path).getName().matches("[0-9a-f]{32}\\.html"));
            String html = Files.readString(new File(path).toPath());
            assertTrue(html, html.contains(title) && html.contains(text) && html.contains(png.getPath()));
            var row = dao().getAllEntity().get(n - 1);
            // The stored row keeps the page path, title, text and picture path. The test expects
            // rows in insert order, so index n - 1 is this round's row.
            assertEquals(path + title + text + png.getPath(), row.htmlPath + row.title + row.content + row.imgPath);
        }
    }

    @Test
    public void cancelOrCancelledPickDoesNothing() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        start();
        // A cancelled pick opens no dialog.
        answer(Activity.RESULT_CANCELED, null);
        assertNull(ShadowDialog.getLatestDialog());

        pick(new File(app.getFilesDir(), "c.png"), "T", "X", BUTTON_NEGATIVE);
        // The negative button stores no row, lists nothing and opens no page. No html folder may
        // appear in the internal or external files folder.
        assertEquals(0, dao().getAllEntity().size() + rows());
        assertNull(webStarted());
        assertFalse(new File(app.getFilesDir(), "html").exists() || new File(app.getExternalFilesDir(null), "html").exists());
    }
}
