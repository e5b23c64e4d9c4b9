/*
 * Scales a bitmap into a centred square of the platform's app icon size. The result is drawn with
 * filtering onto a new ARGB_8888 bitmap, and the source bitmap is not changed.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmap helpers.
 */
public class Utilities {
    /**
     * Returns the bitmap fitted into a square of the launcher icon size
     * (android.R.dimen.app_icon_size), aspect ratio kept and centred. A bitmap already of that
     * size is returned as is; null gives null.
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        int size = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A size of zero or less leaves nothing to scale into, so the bitmap is returned
        // unchanged.
        if (size <= 0 || (w == size && h == size)) {
            return bitmap;
        }
        // The smaller ratio makes the whole image fit: a 96x48 bitmap with size 72 gives scale
        // 0.75, so a 72x36 image at (0,18,72,54). Smaller bitmaps are scaled up.
        float scale = Math.min(size / (float) w, size / (float) h);
        float dw = w * scale;
        float dh = h * scale;
        Bitmap thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(thumb);
        RectF dst = new RectF((size - dw) / 2, (size - dh) / 2, (size + dw) / 2, (size + dh) / 2);
        c.drawBitmap(bitmap, null, dst, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        return thumb;
    }
}
