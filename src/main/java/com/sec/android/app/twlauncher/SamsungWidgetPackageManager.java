/*
 * Builds the list of package widgets by asking the package manager for activities that answer
 * ACTION_PACKAGE_WIDGET. It reads each activity's label, icon and meta-data into an item. It also
 * hands out ids for widgets placed on the home screen, from a counter kept in shared preferences.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds package widgets: activities of installed packages that answer
 * ACTION_PACKAGE_WIDGET. Their meta-data may give "description" (string), "preview" (drawable
 * resource), "spanX" and "spanY" (cells, default 1).
 */
class SamsungWidgetPackageManager {
    static final String ACTION_PACKAGE_WIDGET = "samsung.tw4.nextgen.action.PACKAGE_WIDGET";

    private final Context mContext;

    SamsungWidgetPackageManager(Context context) {
        mContext = context;
    }

    ArrayList<SamsungAppWidgetItem> getWidgetItems() {
        final PackageManager pm = mContext.getPackageManager();
        final Intent intent = new Intent(ACTION_PACKAGE_WIDGET);
        // GET_META_DATA is needed for activityInfo.metaData to be filled in; when nothing matches,
        // the result is an empty list.
        final List<ResolveInfo> found = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);

        final ArrayList<SamsungAppWidgetItem> items = new ArrayList<SamsungAppWidgetItem>();
        for (ResolveInfo ri : found) {
            final ActivityInfo ai = ri.activityInfo;
            final Bundle meta = ai.metaData;
            String description = null;
            int preview = 0;
            int spanX = 1;
            int spanY = 1;
            // Without meta-data the widget has no description or preview and is 1 by 1 cell.
            if (meta != null) {
                final Object d = meta.get("description");
                // A value of any type is taken as its toString text.
                description = d == null ? null : d.toString();
                // Bundle.getInt falls back to the default when the key is absent or its value is
                // not an int.
                preview = meta.getInt("preview", 0);
                spanX = meta.getInt("spanX", 1);
                spanY = meta.getInt("spanY", 1);
            }
            items.add(new SamsungAppWidgetItem(ri.loadLabel(pm).toString(), ai.packageName,
                    description, ri.loadIcon(pm), preview, spanX, spanY,
                    mContext.getResources().getDisplayMetrics()));
        }
        return items;
    }

    /**
     * A new widget id each call, from a counter kept in the app's preferences.
     */
    synchronized long allocWidgetId() {
        // The counter survives restarts: the first call returns 1, the next 2, and so on. commit
        // writes synchronously before the id is returned, and synchronized keeps two calls on this
        // instance from reading the same value.
        final SharedPreferences prefs = mContext.getSharedPreferences("samsung_widgets", Context.MODE_PRIVATE);
        final long id = prefs.getLong("nextId", 1);
        prefs.edit().putLong("nextId", id + 1).commit();
        return id;
    }
}
