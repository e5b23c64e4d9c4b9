package com.sec.android.app.twlauncher;

import android.content.ContentValues;

/**
 * Anything that can be placed: an app, a shortcut, a folder or a widget. An id of -1 means the
 * item has no row in the database yet; a container of -1 means it is in no container.
 */
public class ItemInfo {
    long id = -1;
    /** 0 application, 1 shortcut, 2 user folder, 4 app widget, 5 package widget. */
    int itemType;
    /** LauncherModel.CONTAINER_DESKTOP, CONTAINER_DOCK, the id of a folder, or -1. */
    long container = -1;
    int screen = -1;
    int cellX = -1;
    int cellY = -1;
    int spanX = 1;
    int spanY = 1;

    /**
     * Writes the placement columns of a favorites row. Subclasses add their own columns.
     */
    void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }
}
