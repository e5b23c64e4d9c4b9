/*
 * Describes a package widget as a home-screen item. The static factory fills it from a listed
 * widget and an allocated id, and onAddToDatabase adds the package and the id to the base columns.
 */
package com.sec.android.app.twlauncher;

import android.content.ContentValues;
import android.content.Context;

/**
 * A package widget placed or to place on the home screen.
 */
class SamsungAppWidgetInfo extends ItemInfo {
    String packageName;
    long widgetId;

    SamsungAppWidgetInfo() {
        // Type 5 is one Workspace.acceptDrop takes, and onDrop places it with the spans recorded
        // by updateDragInfo.
        itemType = 5;
    }

    static SamsungAppWidgetInfo makeSamsungWidget(Context context, SamsungAppWidgetItem item, long id) {
        final SamsungAppWidgetInfo info = new SamsungAppWidgetInfo();
        info.packageName = item.mPackageName;
        info.widgetId = id;
        // Spans are in cells, as the item's CELLS unit gives them.
        info.spanX = item.getWidth(SamsungAppWidgetItem.CELLS);
        info.spanY = item.getHeight(SamsungAppWidgetItem.CELLS);
        return info;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("packageName", packageName);
        // The id is stored under the appWidgetId column.
        values.put("appWidgetId", widgetId);
    }
}
