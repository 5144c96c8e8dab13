/*
 * Holds the helpers that the Robolectric tests call between UI actions. To flush background work,
 * a helper submits an empty task to BackgroundExecutorHolder's executor and waits on it, then
 * idles the paused main looper so posted callbacks run. waitFor repeats this flush until a
 * condition holds. decode turns a rendered bitmap back into text with ZXing. resetSingletons runs
 * before each test's activity is built.
 */
package com.landalia;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.landalia.editimage.imagetohtml.storage.HtmlStorageChecker;
import com.landalia.editimage.room.AppDatabase;
import com.landalia.pluginmain.executor.BackgroundExecutorHolder;
import com.landalia.pluginmain.room.PluginmainDataBase;

import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: waiting for background work, decoding codes, fresh databases. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper and waits for background threads until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        // The loop runs at most 500 rounds, each one flush plus at most a 20 ms sleep, which gives
        // the ten-second cap. A condition that already holds skips the loop entirely.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Background work is flushed first and the main looper second, so callbacks that the
            // background work posted run in the same round.
            BackgroundExecutorHolder.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) {
                Thread.sleep(20);
            }
        }
        // After 500 rounds the loop ends silently, so this final check is what turns a timeout
        // into a failure.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** Lets queued background and main-thread work finish. */
    public static void settle() throws Exception {
        // Three rounds let short chains finish, such as background work that posts to the main
        // thread, which then queues more work. Longer or timed chains need waitFor.
        for (int i = 0; i < 3; i++) {
            BackgroundExecutorHolder.getExecutor().submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Copies the ARGB pixels row by row, with the stride equal to the width, into ZXing's
     * luminance source. It decodes with TRY_HARDER and throws ZXing's NotFoundException when no
     * code is found, which fails the calling test.
     */
    public static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    /** Each test has a new application and files folder: forget the singletons of the last one. */
    public static void resetSingletons() throws Exception {
        // Sets each class's static field named instance to null through reflection. A class
        // without such a field makes getDeclaredField throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{AppDatabase.class, PluginmainDataBase.class, HtmlStorageChecker.class}) {
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
