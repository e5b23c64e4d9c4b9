/*
 * Draws a folder icon from three layers in one pass: the base bitmap stretched to the bounds, up
 * to nine item icons on a three-column grid, and the item count as text. Every position is in
 * base-image pixels, and the canvas is scaled once so they all follow the bounds. Alpha and colour
 * filter reach the base and the count through the two paints; an item icon gets the alpha by
 * having its own alpha scaled for the length of its draw.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A folder icon: the base image, small previews of the folder's first items and their count.
 * It reads the folder's contents on every draw, so it follows changes to them.
 * <p>
 * Layout, in base-image pixels: up to 9 previews in 3 columns, item i at
 * (offsetX + (i % 3) * (iconSize + xGap), offsetY + yOffset + (i / 3) * (iconSize + yGap)),
 * each iconSize square. The item count is written above them, centred on the grid, text size
 * iconSize, baseline at offsetY, in countColor. The whole is scaled from the base image's size
 * to the bounds.
 */
public class FolderDrawable extends Drawable {
    private static final int COLUMNS = 3;
    private static final int MAX_PREVIEWS = 9;

    private final UserFolderInfo mInfo;
    private final Bitmap mBase;
    private final float mOffsetX;
    private final float mOffsetY;
    private final float mIconSize;
    private final float mXGap;
    private final float mYGap;
    private final float mYOffset;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCountColor;
    /**
     * Last alpha given to setAlpha; item icons are drawn at their own alpha times this over 255.
     */
    private int mAlpha = 255;
    /**
     * Holds an item icon's own bounds while the icon is borrowed for the draw.
     */
    private final Rect mSavedBounds = new Rect();

    public FolderDrawable(Resources res, UserFolderInfo info, Bitmap base, float offsetX,
            float offsetY, float iconSize, float xGap, float yGap, float yOffset, int countColor) {
        mInfo = info;
        mBase = base;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        mIconSize = iconSize;
        mXGap = xGap;
        mYGap = yGap;
        mYOffset = yOffset;
        mCountColor = countColor;
        mCountPaint.setColor(countColor);
        // Count text is as tall as a preview icon and centred on the x it is drawn at.
        mCountPaint.setTextSize(iconSize);
        mCountPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Scaling happens only with a usable base; without one the previews are drawn unscaled,
        // base-image pixels taken as bounds pixels.
        if (mBase != null && mBase.getWidth() > 0 && mBase.getHeight() > 0) {
            // Example: a 96x96 base in 48x48 bounds scales by 0.5 both ways, so an iconSize of 20
            // draws 10 pixels wide.
            canvas.scale(bounds.width() / (float) mBase.getWidth(),
                    bounds.height() / (float) mBase.getHeight());
            canvas.drawBitmap(mBase, 0, 0, mBitmapPaint);
        }

        int count = mInfo.getSize();
        // A folder of 12 items shows 9 previews, but the count reads 12.
        int previews = Math.min(count, MAX_PREVIEWS);
        int size = Math.round(mIconSize);
        for (int i = 0; i < previews; i++) {
            Drawable icon = mInfo.getItemAt(i).icon;
            if (icon == null) {
                // A missing icon leaves its cell empty; later items keep their own cells because
                // the cell comes from i.
                continue;
            }
            // Example: offsetX 10, offsetY 8, yOffset 30, iconSize 20, xGap 4, yGap 2: item 4 sits
            // in column 1, row 1, at x 10 + 24 = 34 and y 8 + 30 + 22 = 60.
            int x = Math.round(mOffsetX + (i % COLUMNS) * (mIconSize + mXGap));
            int y = Math.round(mOffsetY + mYOffset + (i / COLUMNS) * (mIconSize + mYGap));
            // Item icons are shared with other views, so their bounds and alpha are put back.
            icon.copyBounds(mSavedBounds);
            int savedAlpha = icon.getAlpha();
            icon.setBounds(x, y, x + size, y + size);
            // Integer math: icon alpha 200 under a drawable alpha of 128 gives 100.
            icon.setAlpha(savedAlpha * mAlpha / 255);
            icon.draw(canvas);
            icon.setAlpha(savedAlpha);
            icon.setBounds(mSavedBounds);
        }

        // An empty folder shows no number rather than 0.
        if (count > 0) {
            // Three cells and two gaps, whatever the item count: iconSize 20 and xGap 4 give 68,
            // so the count is centred at offsetX + 34.
            float gridWidth = COLUMNS * mIconSize + (COLUMNS - 1) * mXGap;
            canvas.drawText(Integer.toString(count), mOffsetX + gridWidth / 2, mOffsetY, mCountPaint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is Drawable's value for no intrinsic size, used when there is no base.
        return mBase == null ? -1 : mBase.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBase == null ? -1 : mBase.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mBitmapPaint.setAlpha(alpha);
        // Scales the count colour's own alpha rather than replacing it: a countColor alpha of 128
        // under setAlpha 255 stays 128.
        mCountPaint.setAlpha(Color.alpha(mCountColor) * alpha / 255);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mBitmapPaint.setColorFilter(cf);
        mCountPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported translucent, whatever the bitmaps hold.
        return PixelFormat.TRANSLUCENT;
    }
}
