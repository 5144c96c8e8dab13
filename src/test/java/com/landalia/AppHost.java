/*
 * Renders the launcher once for a manual look and asserts nothing. It starts CloudStubServer on
 * port 8731, builds MainActivity through its full lifecycle and makes it visible, then lets
 * background and main-thread work settle. After that it draws the decor view into a bitmap and
 * saves it as a PNG. The server is stopped in finally, so the port is freed even when setup,
 * drawing or writing throws.
 */
package com.landalia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.landalia.editimage.MainActivity;
import com.landalia.stubs.CloudStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * Starts the app in its host: the launcher under Robolectric, with the cloud stand-in running,
 * and writes a picture of its window to target/launcher.png. Not part of the test run; start it
 * with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class AppHost {
    @Test
    public void start() throws Exception {
        CloudStubServer server = CloudStubServer.start(8731);
        try {
            MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            TestSupport.settle();
            View window = launcher.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which follows the w400dp-h720dp
            // qualifier above.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Launcher picture: target/launcher.png; cloud stand-in at http://127.0.0.1:8731");
        } finally {
            server.stop();
        }
    }
}
