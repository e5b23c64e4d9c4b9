/*
 * Holds what the add-widget dialog shows for one package widget, plus its size in cells. getWidth
 * and getHeight give that size either as cells or, through the display metrics passed in, as
 * pixels.
 */
package com.sec.android.app.twlauncher;

import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A package widget found in an installed package, as the add-widget dialog lists it.
 */
class SamsungAppWidgetItem {
    /** Unit argument of getWidth/getHeight: home-screen cells. */
    static final int CELLS = 0;
    /** Unit argument of getWidth/getHeight: pixels, as AppWidgetProviderInfo.minWidth. */
    static final int PIXELS = 1;

    String mWidgetTitle;
    String mPackageName;
    /** Null when the package gives none; the dialog then shows the title. */
    String mDescription;
    Drawable mWidgetIcon;
    /** Drawable resource id in the widget's package, 0 = none. */
    int mWidgetPreview;

    private final int mSpanX;
    private final int mSpanY;
    private final DisplayMetrics mMetrics;

    SamsungAppWidgetItem(String title, String packageName, String description, Drawable icon,
            int preview, int spanX, int spanY, DisplayMetrics metrics) {
        mWidgetTitle = title;
        mPackageName = packageName;
        mDescription = description;
        mWidgetIcon = icon;
        mWidgetPreview = preview;
        mSpanX = spanX;
        mSpanY = spanY;
        mMetrics = metrics;
    }

    /**
     * Any unit other than PIXELS answers cells.
     */
    int getWidth(int unit) {
        return unit == PIXELS ? cellsToPixels(mSpanX) : mSpanX;
    }

    int getHeight(int unit) {
        return unit == PIXELS ? cellsToPixels(mSpanY) : mSpanY;
    }

    /**
     * The minimum size an app widget declares for n cells, (70 * n - 30) dp, in pixels.
     */
    private int cellsToPixels(int cells) {
        // applyDimension multiplies dp by the display density: 2 cells is 110 dp, which at density
        // 2 gives 220 px, and 1 cell is 40 dp.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70 * cells - 30, mMetrics));
    }
}
