/*
 * Static helpers: one maps a point between two rectangles, one asks the canvas for a rectangle's
 * window bounds, and one outlines a view for debugging.
 */
package com.sec.android.app.twlauncher;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * Small geometry and debugging helpers for GLCanvas drawing.
 */
public class SamsungUtils {
    /** Maps p linearly from rect from to rect to (from's corners land on to's corners). */
    public static PointF mapPtToRect(PointF p, RectF from, RectF to) {
        // For example, from (0,0,100,100) to (200,0,400,50) sends (50,50) to (300,25). A from rect
        // of zero width or height divides by zero and gives infinite or NaN coordinates.
        return new PointF(to.left + (p.x - from.left) * to.width() / from.width(),
                to.top + (p.y - from.top) * to.height() / from.height());
    }

    /**
     * The window-pixel bounding box of rect (in the canvas's current coordinates) after the
     * canvas's transform and projection.
     */
    public static RectF mapRectToCanvas(GLCanvas canvas, RectF rect) {
        return canvas.mapRectToWindow(rect);
    }

    /**
     * Outlines v's bounds (0,0 to its width and height in the current coordinates) with a 1 px
     * line in the colour r,g,b (each 0..1, opaque).
     */
    public static void drawBorder(GLCanvas canvas, View v, int r, int g, int b) {
        int w = v.getWidth();
        int h = v.getHeight();
        canvas.save();
        canvas.setColor(r, g, b, 1);
        // The top and bottom rows span the full width, and the side columns stop one pixel short
        // of each end, so no corner is drawn twice.
        canvas.drawRect(0, 0, w, 1);
        canvas.drawRect(0, h - 1, w, h);
        canvas.drawRect(0, 1, 1, h - 1);
        canvas.drawRect(w - 1, 1, w, h - 1);
        canvas.restore();
    }
}
