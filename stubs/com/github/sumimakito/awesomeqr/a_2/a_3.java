package com.github.sumimakito.awesomeqr.a_2;

import android.graphics.Bitmap;

/** Answer of a render started by b.a(a_3): exactly one of the two methods is called, off the UI thread. */
public interface a_3 {
    void a(b renderer, Bitmap bitmap);

    void a(b renderer, Exception e);
}
