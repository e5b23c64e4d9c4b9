package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;

import java.util.ArrayList;

/**
 * An app widget to place or placed on the home screen.
 */
class AddWidgetItemInfo extends ItemInfo {
    /** The provider; null for a widget loaded from the database. */
    AppWidgetProviderInfo providerInfo;
    int appWidgetId = -1;
    /** The cell sizes a multi-size provider supports; null for others. */
    ArrayList<Launcher.WidgetSize> supportSizes;

    AddWidgetItemInfo(AppWidgetProviderInfo info) {
        itemType = 4;
        providerInfo = info;
    }

    /**
     * For a provider with several sizes: multipleSize is Launcher.WidgetSize.toLong() of its
     * size (spanX in the high 32 bits, spanY in the low ones).
     */
    AddWidgetItemInfo(AppWidgetProviderInfo info, long multipleSize,
            ArrayList<Launcher.WidgetSize> aSupportSizes) {
        this(info);
        final int x = (int) (multipleSize >>> 32);
        final int y = (int) multipleSize;
        if (x > 0 && y > 0) {
            spanX = x;
            spanY = y;
        }
        supportSizes = aSupportSizes;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("appWidgetId", appWidgetId);
    }
}
