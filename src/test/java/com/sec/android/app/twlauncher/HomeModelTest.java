/*
 * Checks the model rules under the home screen and the app menu: the free-cell search across
 * spans, whether storing an item inserts or updates a favorites row, and how menu_item rows order
 * and prune the app list on load. The tests write the tables directly through
 * LauncherModel.getDatabase and restart the launcher to see what it loads.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the home screen and the app list rest on: free cells and the two tables. */
@RunWith(RobolectricTestRunner.class)
public class HomeModelTest {
    @Test
    public void freeCellsFollowTheItemsAndTheirSpans() {
        Launcher l = Apps.start().get();
        Workspace workspace = l.getWorkspace();
        CellLayout page = workspace.getScreenAt(1);
        // A 2×2 item at cell (1, 0) of page 1 fills (1,0), (2,0), (1,1) and (2,1).
        workspace.addInScreen(new View(l), 1, 1, 0, 2, 2);

        // Indexed [screen][x][y], true where the cell is free.
        boolean[][][] vacant = workspace.findAllVacantCellsFromModel();
        assertEquals(workspace.getScreenCount(), vacant.length);
        assertTrue(vacant[1][0][0] && vacant[1][3][0] && vacant[1][1][2]);
        assertFalse(vacant[1][1][0] || vacant[1][2][0] || vacant[1][1][1] || vacant[1][2][1]);
        assertTrue(vacant[0][1][0]);
        // The first free 2×2 block is at (0, 2), because every 2-wide block in rows 0 and 1
        // overlaps the span or runs past column 3.
        assertArrayEquals(new int[] {0, 2}, page.findFirstVacantCell(2, 2));

        int added = 0;
        for (int[] cell = page.findFirstVacantCell(1, 1); cell != null; cell = page.findFirstVacantCell(1, 1)) {
            workspace.addInScreen(new View(l), 1, cell[0], cell[1], 1, 1);
            added++;
        }
        // Twelve single cells plus the 4 under the span make 16 cells on the page; once they are
        // filled the search returns null.
        assertEquals(12, added);
        assertNull(page.findFirstVacantCell(1, 1));
    }

    @Test
    public void storingInsertsNewItemsUpdatesStoredOnesAndNeverAMenuRow() {
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo app = new ApplicationInfo();
        app.setTitle("Notes");
        // The first store inserts a row and gives app an id other than -1.
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(context, app, LauncherModel.CONTAINER_DESKTOP, 0, 1, 2);
        long id = app.id;
        assertNotEquals(-1, id);
        // A second store of the same object keeps its id and updates the row to the dock, so only
        // one row remains.
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(context, app, LauncherModel.CONTAINER_DOCK, 0, 3, 0);
        assertEquals(id, app.id);
        assertEquals(Arrays.asList("Notes -101 0 3 0"), HomeFolderTest.favorites(context));

        // A menu app's id names its menu_item row, which may equal a favorites id.
        ApplicationInfo menuApp = new ApplicationInfo();
        menuApp.setTitle("Mail");
        menuApp.id = id;
        // An id that names a menu_item row is not trusted as a favorites id: the app is inserted
        // with a fresh id, and the Notes row is left alone.
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(context, menuApp, LauncherModel.CONTAINER_DESKTOP, 1, 0, 0);
        assertNotEquals(id, menuApp.id);
        assertEquals(Arrays.asList("Notes -101 0 3 0", "Mail -100 0 0 0"), HomeFolderTest.favorites(context));
    }

    static List<String> titles(List<ApplicationInfo> apps) {
        List<String> titles = new ArrayList<String>();
        for (ApplicationInfo app : apps) {
            titles.add(app.getTitle().toString());
        }
        return titles;
    }

    static void placeInMenu(SQLiteDatabase db, String pkg, int page, int cell) {
        ContentValues values = new ContentValues();
        values.put("page", page);
        values.put("cell", cell);
        // Rows are matched on a component string of the form pkg/pkg.Main, the form this test
        // expects installed apps to have.
        db.update("menu_item", values, "component=?", new String[] {pkg + "/" + pkg + ".Main"});
    }

    @Test
    public void appsLoadStoredByPlaceThenNewByTitleAndRowsOfRemovedAppsGo() {
        Context context = RuntimeEnvironment.getApplication();
        Apps.install("com.example.gamma", "Gamma");
        ComponentName beta = Apps.install("com.example.beta", "Beta");
        Apps.install("com.example.alpha", "Alpha");
        // With no stored places, the first start orders apps by title.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(Apps.start().get().mAllApps));

        SQLiteDatabase db = LauncherModel.getDatabase(context);
        placeInMenu(db, "com.example.gamma", 0, 0);
        placeInMenu(db, "com.example.beta", 0, 1);
        placeInMenu(db, "com.example.alpha", 1, 0);
        ContentValues folder = new ContentValues();
        folder.put("title", "Games");
        folder.put("page", 2);
        folder.put("cell", 0);
        // A row with a title and no component stands for a menu folder; the restart is expected to
        // load it under this id.
        long folderId = db.insert("menu_item", null, folder);
        shadowOf(context.getPackageManager()).clearIntentFilterForActivity(beta);
        // Removing Beta's package leaves its menu_item row stale, and the restart is expected to
        // delete that row.
        shadowOf(context.getPackageManager()).removePackage("com.example.beta");
        Apps.install("com.example.aardvark", "Aardvark");

        Launcher restarted = Apps.start().get();
        // Stored apps come first in (page, cell) order, Gamma at 0/0 then Alpha at 1/0, and the
        // new Aardvark follows.
        assertEquals(Arrays.asList("Gamma", "Alpha", "Aardvark"), titles(restarted.mAllApps));
        assertEquals("Games", restarted.getUserFolderModel().getUserFolderInfo(folderId, false).getTitle().toString());
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM menu_item WHERE component LIKE '%beta%'", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
