/*
 * A small replacement for this outside library class, written from its one caller, QuickView:
 * getRect moves each start rect toward its dest rect by fraction.
 */
package com.nemustech.tiffany.widget;

import android.graphics.Rect;

public class TFAnimateEngine {
    /** result[i] = start[i] moved toward dest[i] by fraction (0 gives start, 1 gives dest). */
    public void getRect(Rect[] start, Rect[] dest, Rect[] result, float fraction) {
        for (int i = 0; i < result.length; i++) {
            Rect s = start[i];
            Rect d = dest[i];
            result[i].set(Math.round(s.left + (d.left - s.left) * fraction),
                    Math.round(s.top + (d.top - s.top) * fraction),
                    Math.round(s.right + (d.right - s.right) * fraction),
                    Math.round(s.bottom + (d.bottom - s.bottom) * fraction));
        }
    }
}
