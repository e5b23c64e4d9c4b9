/*
 * Keeps the launcher's items in one SQLite database reached through a shared helper that is made
 * on first use. loadApplications merges the menu_item rows with the launchable activities the
 * package manager reports: it inserts rows for new apps and deletes the rows of removed ones.
 * loadWorkspace rebuilds the home screen items from favorites and attaches folder children to
 * their folders. addOrMoveItemInDatabaseForUserFoler writes one item's placement back to
 * favorites. Both loaders take their icons from makeIcon, and every access goes through
 * getDatabase.
 */
package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's storage, one SQLite database. Table menu_item holds the app menu: one row per
 * installed app (component = flattened ComponentName) and per menu folder (component NULL), with
 * its page, cell and parent folder. Table favorites holds the home screen items.
 */
class LauncherModel {
    /**
     * favorites container values for items placed straight on the desktop or the dock;
     * loadWorkspace returns only rows with one of these and reads any other container as the id of
     * a folder row.
     */
    static final long CONTAINER_DESKTOP = -100;
    static final long CONTAINER_DOCK = -101;

    private static final String TAG = "LauncherModel";
    private static final String TABLE_MENU = "menu_item";
    private static final String TABLE_FAVORITES = "favorites";

    /**
     * The one helper, guarded by getDatabase's class lock and replaced when getDatabase is called
     * with a different application context.
     */
    private static DatabaseHelper sHelper;
    private static Context sHelperContext;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Database file launcher.db at schema version 1, with no cursor factory.
            super(context, "launcher.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // menu_item: folder rows leave component NULL, which is how loadApplications tells
            // them from app rows; page and cell -1 mark an app not yet placed, and parent_id -1
            // marks one outside any folder.
            db.execSQL("CREATE TABLE " + TABLE_MENU + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "page INTEGER,"
                    + "cell INTEGER,"
                    + "title TEXT,"
                    + "parent_id INTEGER,"
                    + "component TEXT)");
            // favorites: itemType selects what loadWorkspace builds (0 and 1 apps and shortcuts, 2
            // folders, 4 and 5 widgets); appWidgetId holds the widget id of both widget kinds, and
            // packageName is read only for type 5.
            db.execSQL("CREATE TABLE " + TABLE_FAVORITES + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "title TEXT,"
                    + "intent TEXT,"
                    + "container INTEGER,"
                    + "screen INTEGER,"
                    + "cellX INTEGER,"
                    + "cellY INTEGER,"
                    + "spanX INTEGER,"
                    + "spanY INTEGER,"
                    + "itemType INTEGER,"
                    + "appWidgetId INTEGER,"
                    + "packageName TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only version 1 exists.
        }
    }

    static synchronized SQLiteDatabase getDatabase(Context context) {
        final Context app = context.getApplicationContext();
        // Compares application contexts, so an Activity and a Service of the same app share one
        // helper, and two threads can never build two helpers at once.
        if (sHelper == null || sHelperContext != app) {
            sHelper = new DatabaseHelper(app);
            sHelperContext = app;
        }
        // getWritableDatabase opens the file, running onCreate on first use, and throws
        // SQLiteException if it cannot be opened.
        return sHelper.getWritableDatabase();
    }

    /**
     * The installed launchable apps as menu items (owner 2), each with its menu_item row: a new
     * app gets a row at page -1, cell -1 outside any folder. Rows of apps no longer installed are
     * deleted. Folder rows become folders of the model (filled later by its syncWithApps from
     * the apps' parent ids). Returns the stored apps by page and cell, then the new ones by title.
     */
    static ArrayList<ApplicationInfo> loadApplications(Context context, UserFolderModel model) {
        final SQLiteDatabase db = getDatabase(context);
        final PackageManager pm = context.getPackageManager();

        // Rows by component; folder rows go to the model at once.
        final HashMap<String, long[]> rows = new HashMap<String, long[]>();
        final Cursor c = db.query(TABLE_MENU,
                new String[] { "_id", "page", "cell", "title", "parent_id", "component" },
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                final long id = c.getLong(0);
                final int page = c.getInt(1);
                final int cell = c.getInt(2);
                if (c.isNull(5)) {
                    // A folder the model holds already keeps its state (and any unsaved edit).
                    if (model.getUserFolderInfo(id, false) == null) {
                        // Passing true makes the model create the folder; it is marked clean only
                        // after its title and placement are copied from the row.
                        final UserFolderInfo folder = model.getUserFolderInfo(id, true);
                        folder.setTitle(c.getString(3));
                        folder.setNormalModeInfo(page, cell);
                        folder.markAsClean();
                    }
                } else {
                    // Packed as {id, page, cell, parent_id}; a second row for the same component
                    // replaces the first in the map, so only the last one read is matched to an
                    // app.
                    rows.put(c.getString(5), new long[] { id, page, cell, c.getLong(4) });
                }
            }
        } finally {
            c.close();
        }

        // Every activity that answers MAIN with CATEGORY_LAUNCHER becomes its own menu item, so an
        // app with two launcher activities gets two items and two rows.
        final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final List<ResolveInfo> infos = pm.queryIntentActivities(main, 0);
        final ArrayList<ApplicationInfo> stored = new ArrayList<ApplicationInfo>();
        final ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
        final String ownPackage = context.getPackageName();
        for (ResolveInfo ri : infos) {
            final ActivityInfo ai = ri.activityInfo;
            // The launcher's own activities are left out of its menu.
            if (ownPackage.equals(ai.packageName)) {
                continue;
            }
            final ComponentName component = new ComponentName(ai.packageName, ai.name);
            // The flattened component is the key that ties an activity to its menu_item row; only
            // an exact text match counts.
            final String key = component.flattenToString();
            final ApplicationInfo app = new ApplicationInfo();
            app.itemType = 0;
            app.setOwner(2);
            app.setTitle(ri.loadLabel(pm));
            // FLAG_ACTIVITY_NEW_TASK makes the app start in its own task rather than in the
            // launcher's.
            app.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(component).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.icon = makeIcon(context, component, ri);

            // remove rather than get, so after the loop the map holds only the rows that no
            // installed activity matched.
            final long[] row = rows.remove(key);
            if (row != null) {
                app.id = row[0];
                app.setNormalModeInfo((int) row[1], (int) row[2]);
                app.setParentId(row[3]);
                stored.add(app);
            } else {
                // A new app gets its row at once so it has a real _id; if the insert fails,
                // db.insert returns -1 and that becomes the app's id.
                final ContentValues values = new ContentValues();
                values.put("page", -1);
                values.put("cell", -1);
                values.put("title", app.getTitle().toString());
                values.put("parent_id", -1);
                values.put("component", key);
                app.id = db.insert(TABLE_MENU, null, values);
                app.setNormalModeInfo(-1, -1);
                app.setParentId(-1);
                added.add(app);
            }
            app.markAsClean();
        }

        // What is left belongs to apps that are gone.
        for (long[] row : rows.values()) {
            // Rows are deleted one by one by _id; folder rows never entered the map, so they are
            // never deleted here, even when empty.
            db.delete(TABLE_MENU, "_id=?", new String[] { String.valueOf(row[0]) });
        }

        // Stored apps sort by page and then by cell, both ascending; for example, (page 0, cell
        // 3), (1, 0) and (0, 1) sort to (0, 1), (0, 3), (1, 0).
        Collections.sort(stored, new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                if (a.getPageNum() != b.getPageNum()) {
                    return a.getPageNum() < b.getPageNum() ? -1 : 1;
                }
                return a.getCellNum() < b.getCellNum() ? -1 : (a.getCellNum() == b.getCellNum() ? 0 : 1);
            }
        });
        // New apps all sit at page and cell -1, so they are ordered by title instead, using the
        // default locale's Collator rather than raw character codes.
        final Collator collator = Collator.getInstance();
        Collections.sort(added, new Comparator<ApplicationInfo>() {
            public int compare(ApplicationInfo a, ApplicationInfo b) {
                return collator.compare(a.getTitle().toString(), b.getTitle().toString());
            }
        });
        // The new apps are appended after every stored one.
        stored.addAll(added);
        return stored;
    }

    /**
     * The themed icon of the component, else the activity's icon (the default activity icon
     * when ri is null) scaled to the launcher icon size.
     */
    private static Drawable makeIcon(Context context, ComponentName component, ResolveInfo ri) {
        // A null component skips the theme lookup; loadWorkspace passes null when an intent names
        // no component and resolves to nothing.
        if (component != null) {
            final Drawable themed = ThemeManager.getIcon(component);
            if (themed != null) {
                return themed;
            }
        }
        final PackageManager pm = context.getPackageManager();
        final Drawable d = ri != null ? ri.loadIcon(pm) : pm.getDefaultActivityIcon();
        Bitmap bitmap = null;
        // A BitmapDrawable's own bitmap is used as it is; any other drawable, or a BitmapDrawable
        // without a bitmap, is drawn into a new bitmap.
        if (d instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) d).getBitmap();
        }
        if (bitmap == null) {
            int w = d.getIntrinsicWidth();
            int h = d.getIntrinsicHeight();
            // Drawables without an intrinsic size, such as ColorDrawable, which reports -1, are
            // drawn as a square of the platform's app_icon_size.
            if (w <= 0 || h <= 0) {
                w = h = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, w, h);
            d.draw(canvas);
        }
        return new BitmapDrawable(context.getResources(), Utilities.createBitmapThumbnail(bitmap, context));
    }

    /**
     * Places the item and stores it in favorites: a new row when it has none yet, else its row is
     * updated. An item in no container (container -1, such as a menu app, whose id names its
     * menu_item row) has no favorites row either.
     */
    static void addOrMoveItemInDatabaseForUserFoler(Context context, ItemInfo item, long container,
            int screen, int x, int y) {
        // Decided before the container is overwritten. For example, a menu app with id 7 and
        // container -1 moved to screen 2 gets a new favorites row, and its id becomes that row's
        // id instead of its menu_item id.
        final boolean stored = item.id != -1 && item.container != -1;
        item.container = container;
        item.screen = screen;
        item.cellX = x;
        item.cellY = y;
        final ContentValues values = new ContentValues();
        // onAddToDatabase builds the columns from the item's fields, so the new placement must be
        // set first.
        item.onAddToDatabase(values);
        final SQLiteDatabase db = getDatabase(context);
        if (stored) {
            db.update(TABLE_FAVORITES, values, "_id=?", new String[] { String.valueOf(item.id) });
        } else {
            // insert returns the new row id, or -1 on failure, and an id of -1 will again count as
            // not stored on the next call.
            item.id = db.insert(TABLE_FAVORITES, null, values);
        }
    }

    /**
     * The home screen items of favorites: apps and shortcuts (owner 1), folders, app widgets and
     * package widgets. Items held by a folder are added to it, committed, instead of returned.
     */
    static ArrayList<ItemInfo> loadWorkspace(Context context) {
        final SQLiteDatabase db = getDatabase(context);
        final PackageManager pm = context.getPackageManager();
        final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        final ArrayList<ApplicationInfo> inFolders = new ArrayList<ApplicationInfo>();
        final HashMap<Long, UserFolderInfo> folders = new HashMap<Long, UserFolderInfo>();

        // Folders are matched to their children only after the whole cursor is read, so a child
        // row may come before its folder row.
        final Cursor c = db.query(TABLE_FAVORITES,
                new String[] { "_id", "title", "intent", "container", "screen", "cellX", "cellY",
                        "spanX", "spanY", "itemType", "appWidgetId", "packageName" },
                null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                final int itemType = c.getInt(9);
                final ItemInfo item;
                switch (itemType) {
                    case 0:
                    case 1: {
                        final Intent intent;
                        try {
                            // A stored intent that no longer parses drops only that item from the
                            // result; its row stays in the table.
                            intent = Intent.parseUri(c.getString(2), 0);
                        } catch (URISyntaxException e) {
                            Log.w(TAG, "Skipping item " + c.getLong(0) + " with a bad intent: " + e);
                            continue;
                        }
                        final ApplicationInfo app = new ApplicationInfo();
                        app.intent = intent;
                        app.setOwner(1);
                        app.setTitle(c.getString(1));
                        // resolveActivity returns null when nothing handles the intent; the item
                        // is still returned, and makeIcon then uses the default activity icon.
                        final ResolveInfo ri = pm.resolveActivity(intent, 0);
                        ComponentName component = intent.getComponent();
                        // An intent without an explicit component takes it from the resolved
                        // activity, so a themed icon can still be found.
                        if (component == null && ri != null) {
                            component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                        }
                        app.icon = makeIcon(context, component, ri);
                        item = app;
                        break;
                    }
                    case 2: {
                        final UserFolderInfo folder = Launcher.createUserFolderInfo(1);
                        folder.setTitle(c.getString(1));
                        // Keyed by row id, because a child's container column holds its folder's
                        // _id.
                        folders.put(c.getLong(0), folder);
                        item = folder;
                        break;
                    }
                    case 4: {
                        final AddWidgetItemInfo widget = new AddWidgetItemInfo(null);
                        // Type 4 keeps only its appWidgetId as an int; type 5 reads the same
                        // column as a long widgetId, together with packageName.
                        widget.appWidgetId = c.getInt(10);
                        item = widget;
                        break;
                    }
                    case 5: {
                        final SamsungAppWidgetInfo widget = new SamsungAppWidgetInfo();
                        widget.widgetId = c.getLong(10);
                        widget.packageName = c.getString(11);
                        item = widget;
                        break;
                    }
                    default:
                        Log.w(TAG, "Skipping item " + c.getLong(0) + " of unknown type " + itemType);
                        continue;
                }
                // The fields shared by all kinds are set after the switch; rows skipped by
                // continue never reach this point.
                item.id = c.getLong(0);
                item.itemType = itemType;
                item.container = c.getLong(3);
                item.screen = c.getInt(4);
                item.cellX = c.getInt(5);
                item.cellY = c.getInt(6);
                item.spanX = c.getInt(7);
                item.spanY = c.getInt(8);
                if (item instanceof ApplicationInfo) {
                    ((ApplicationInfo) item).markAsClean();
                }
                // Any other container is taken as a folder's id; only apps are attached there, so
                // a folder or widget in such a container is neither returned nor attached.
                if (item.container == CONTAINER_DESKTOP || item.container == CONTAINER_DOCK) {
                    items.add(item);
                } else if (item instanceof ApplicationInfo) {
                    inFolders.add((ApplicationInfo) item);
                }
            }
        } finally {
            c.close();
        }

        // Children are attached only after every row is read, so their position in the table does
        // not matter.
        for (ApplicationInfo app : inFolders) {
            final UserFolderInfo folder = folders.get(app.container);
            if (folder != null) {
                folder.add(app, true);
            } else {
                // A child whose folder row is missing or was skipped is logged and left out.
                Log.w(TAG, "Item " + app.id + " is in missing folder " + app.container);
            }
        }
        // Runs after the children are added, so each folder is marked clean with its full contents
        // in place.
        for (UserFolderInfo folder : folders.values()) {
            folder.markAsClean();
        }
        return items;
    }
}
