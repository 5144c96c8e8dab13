// Stand-in for the outside QR rendering library the app calls, written on ZXing core
// (Encoder, error correction H, UTF-8). Each setter stores one option; a(a_3) renders
// on a new thread and answers the callback.
package com.github.sumimakito.awesomeqr.a_2;

import android.graphics.*;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.*;
import java.util.Collections;

public class b {
    private String content;
    private int size = 800, margin = 20, colorDark = 0xff000000, colorLight = 0xffffffff;
    private int threshold = 128, logoMargin = 10, logoRadius = 8;
    private float dotScale = 0.3f, logoScale = 10f;
    private Bitmap background, logo;
    private boolean whiteMargin = true, autoColor, rounded, binarize;

    public void a(String content) { this.content = content; }
    public void g(int size) { this.size = size; }
    public void f(int margin) { this.margin = margin; }
    public void a(float dotScale) { this.dotScale = dotScale; }
    public void b(int colorDark) { this.colorDark = colorDark; }
    public void c(int colorLight) { this.colorLight = colorLight; }
    public void a(Bitmap background) { this.background = background; }
    public void d(boolean whiteMargin) { this.whiteMargin = whiteMargin; }
    public void a(boolean autoColor) { this.autoColor = autoColor; }
    public void c(boolean roundedDots) { this.rounded = roundedDots; }
    public void b(boolean binarize) { this.binarize = binarize; }
    public void a(int binarizeThreshold) { this.threshold = binarizeThreshold; }
    public void b(Bitmap logo) { this.logo = logo; }
    public void d(int logoMargin) { this.logoMargin = logoMargin; }
    public void e(int logoRadius) { this.logoRadius = logoRadius; }
    /** Logo side as a percentage of the code side (10 = a tenth). */
    public void b(float logoScale) { this.logoScale = logoScale; }

    /** Starts rendering on a new thread; any failure, errors included, goes to the exception callback. */
    public void a(final a_3 callback) {
        new Thread(() -> {
            Bitmap out;
            try {
                out = render();
            } catch (Throwable t) {
                callback.a(this, t instanceof Exception ? (Exception) t : new Exception(t));
                return;
            }
            callback.a(this, out);
        }, "qr-render").start();
    }

    private Bitmap render() throws Exception {
        QRCode qr = Encoder.encode(content, ErrorCorrectionLevel.H,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        ByteMatrix m = qr.getMatrix();
        int n = m.getWidth(), inner = size - 2 * margin, dark = colorDark, light = colorLight;
        if (margin < 0 || inner < n) {
            throw new IllegalArgumentException("size " + size + ", margin " + margin + ": no room for " + n + " modules");
        }
        float mod = inner / (float) n;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(out);
        Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        cv.drawColor(light);
        if (background != null) {
            // The background fills the whole picture (centre crop), over the light colour.
            Bitmap fill = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            fill.eraseColor(light);
            new Canvas(fill).drawBitmap(background, square(background), new Rect(0, 0, size, size), filter);
            int[] px = new int[size * size];
            fill.getPixels(px, 0, size, 0, 0, size, size);
            if (autoColor) {
                dark = darkAverage(px);
            }
            if (binarize) {
                for (int i = 0; i < px.length; i++) {
                    px[i] = luma(px[i]) < threshold ? dark : light;
                }
                fill.setPixels(px, 0, size, 0, 0, size, size);
            }
            cv.drawBitmap(fill, 0, 0, null);
        }
        Paint full = new Paint(), lightFull = new Paint(), veil = new Paint(), dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        full.setColor(dark);
        dot.setColor(dark);
        lightFull.setColor(light);
        // Light modules are veiled, not covered, so the background still shows through them;
        // a binarized background has hard edges, so its veil is thicker.
        veil.setColor(light);
        veil.setAlpha(Color.alpha(light) * (binarize ? 0xE0 : 0xB0) / 0xFF);
        float d = Math.max(0.1f, Math.min(1f, dotScale)) * mod;
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                // Module edges are rounded to whole pixels so neighbouring squares meet without seams.
                int l = Math.round(margin + x * mod), t = Math.round(margin + y * mod);
                int r = Math.round(margin + (x + 1) * mod), bt = Math.round(margin + (y + 1) * mod);
                float cx = margin + (x + 0.5f) * mod, cy = margin + (y + 0.5f) * mod;
                boolean on = m.get(x, y) == 1;
                if (isPattern(x, y, n)) {
                    // Finder and timing patterns stay full squares so the code stays scannable.
                    cv.drawRect(l, t, r, bt, on ? full : lightFull);
                } else if (!on) {
                    if (background != null) {
                        cv.drawRect(l, t, r, bt, veil);
                    }
                } else if (rounded) {
                    cv.drawCircle(cx, cy, d / 2, dot);
                } else if (d >= mod) {
                    cv.drawRect(l, t, r, bt, full);
                } else {
                    cv.drawRect(cx - d / 2, cy - d / 2, cx + d / 2, cy + d / 2, dot);
                }
            }
        }
        // Alignment patterns are drawn full on top, with rings of one whole-pixel width: rounded
        // module edges of uneven width could make one pass for a finder pattern when decoding.
        int[] centers = qr.getVersion().getAlignmentPatternCenters();
        int aw = Math.max(1, Math.round(mod));
        for (int ax : centers) {
            for (int ay : centers) {
                if (ax < 9 && (ay < 9 || ay > n - 9) || ax > n - 9 && ay < 9) {
                    continue;
                }
                int l = Math.round(margin + (ax + 0.5f) * mod - 2.5f * aw), t = Math.round(margin + (ay + 0.5f) * mod - 2.5f * aw);
                for (int k = 0; k < 3; k++) {
                    cv.drawRect(l + k * aw, t + k * aw, l + (5 - k) * aw, t + (5 - k) * aw, k == 1 ? lightFull : full);
                }
            }
        }
        if (whiteMargin || background != null) {
            // The border is white, or else veiled like a light module so the background shows.
            Paint w = veil;
            if (whiteMargin) {
                w = new Paint();
                w.setColor(Color.WHITE);
            }
            cv.save();
            cv.clipOutRect(margin, margin, size - margin, size - margin);
            cv.drawPaint(w);
            cv.restore();
        }
        if (logo != null && logoScale > 0) {
            // Centred logo of side inner * logoScale / 100 inside a white rounded border of logoMargin px.
            float c = size / 2f, h = inner * logoScale / 200f + logoMargin;
            RectF box = new RectF(c - h, c - h, c + h, c + h);
            Paint w = new Paint(Paint.ANTI_ALIAS_FLAG);
            w.setColor(Color.WHITE);
            cv.drawRoundRect(box, logoRadius, logoRadius, w);
            box.inset(logoMargin, logoMargin);
            Path clip = new Path();
            clip.addRoundRect(box, logoRadius, logoRadius, Path.Direction.CW);
            cv.save();
            cv.clipPath(clip);
            cv.drawBitmap(logo, square(logo), box, filter);
            cv.restore();
        }
        return out;
    }

    /** Centre square of a bitmap, so scaling keeps its aspect. */
    private static Rect square(Bitmap bm) {
        int w = bm.getWidth(), h = bm.getHeight(), s = Math.min(w, h);
        return new Rect((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
    }

    private static int luma(int c) {
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    /** Average colour of the pixels, scaled down to a luminance of at most 60 so it reads as dark. */
    private static int darkAverage(int[] px) {
        long r = 0, g = 0, bl = 0;
        for (int c : px) {
            r += Color.red(c);
            g += Color.green(c);
            bl += Color.blue(c);
        }
        int avg = Color.rgb((int) (r / px.length), (int) (g / px.length), (int) (bl / px.length));
        float k = Math.min(1f, 60f / Math.max(1, luma(avg)));
        return Color.rgb((int) (Color.red(avg) * k), (int) (Color.green(avg) * k), (int) (Color.blue(avg) * k));
    }

    /** True for modules of the finder patterns (with separators) and the timing patterns. */
    private static boolean isPattern(int x, int y, int n) {
        return x == 6 || y == 6 || y < 8 && (x < 8 || x >= n - 8) || x < 8 && y >= n - 8;
    }
}
