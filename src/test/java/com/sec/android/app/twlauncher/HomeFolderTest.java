/*
 * Builds home-screen folders through the Add menu and moves an app between the app menu, a folder
 * and the home page with simulated drags, checking the favorites table after each step. The static
 * helpers are shared with other tests: favorites() flattens the table to comparable strings, and
 * cellCenter() turns a cell into a drag-layer point. Each drag helper leaves the launcher in a
 * known state, with the folder and menu open or closed, that its callers rely on.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import samsung.tw4.nextgen.R;

/** Home-screen folders made from the Add menu, filled from the app menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeFolderTest {
    @Before
    public void touchMode() {
        // Set before any launcher starts, so its views are created in touch mode.
        new Instrumentation().setInTouchMode(true);
    }

    /** favorites rows as "title container itemType cellX cellY", in insertion order. */
    static List<String> favorites(Context context) {
        List<String> rows = new ArrayList<String>();
        Cursor c = LauncherModel.getDatabase(context).rawQuery(
                "SELECT title, container, itemType, cellX, cellY FROM favorites ORDER BY _id", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2) + " " + c.getInt(3) + " " + c.getInt(4));
        }
        c.close();
        return rows;
    }

    /** The centre of cell (x, y) of the current home page, in drag layer coordinates. */
    static PointF cellCenter(Launcher l, int x, int y) {
        CellLayout page = l.getWorkspace().getScreenAt(l.getWorkspace().getCurrentScreen());
        int[] at = new int[2];
        int[] origin = new int[2];
        l.getWorkspace().getLocationOnScreen(at);
        l.getDragLayer().getLocationOnScreen(origin);
        // Cells are equal fractions of the page: column x is centred at (x + 0.5) / countX of its
        // width. For example, x = 2 of 4 on a 480 px page gives 300 px, plus the workspace's
        // offset from the drag layer.
        return new PointF(at[0] - origin[0] + page.getWidth() * (x + 0.5f) / page.getCountX(),
                at[1] - origin[1] + page.getHeight() * (y + 0.5f) / page.getCountY());
    }

    /** Add > Folder, a tap on its icon, then the menu in edit mode, where a long press drags an app onto the open folder. */
    static UserFolderInfo dropMenuAppIntoNewFolder(Launcher l) {
        Apps.chooseAdd(l, 1);
        // The new folder is expected in the first cell, as child 0 of page 0.
        View icon = l.getWorkspace().getScreenAt(0).getChildAt(0);
        icon.performClick();
        Apps.idle();
        // The folder stays open while the menu opens, and the centre of its hit rect is the drop
        // point.
        UserFolder open = l.getOpenFolder();
        l.findViewById(R.id.apps_button).performClick();
        Apps.option(l, 5);
        Rect r = new Rect();
        open.getHitRect(r);
        Apps.drag(l.getDragLayer(), l.getMenuManager().findItemView(l.mAllApps.get(0)), r.centerX(), r.centerY());
        return (UserFolderInfo) icon.getTag();
    }

    /** Add > Folder, then from the open menu a long press drags an app onto the folder's icon. */
    static UserFolderInfo dropMenuAppOnFolderIcon(Launcher l) {
        Apps.chooseAdd(l, 1);
        View icon = l.getWorkspace().getScreenAt(0).getChildAt(0);
        l.findViewById(R.id.apps_button).performClick();
        PointF at = cellCenter(l, 0, 0);
        Apps.drag(l.getDragLayer(), l.getMenuManager().findItemView(l.mAllApps.get(0)), at.x, at.y);
        // A drop on the folder icon closes the app menu.
        assertFalse(l.getMenuManager().isOpened());
        return (UserFolderInfo) icon.getTag();
    }

    /** Taps the folder icon at cell (0, 0) and drags the folder's first app to cell (2, 1). */
    static UserFolderInfo dragFirstAppOutOfFolder(Launcher l) {
        View icon = l.getWorkspace().getScreenAt(0).getChildAt(0);
        icon.performClick();
        Apps.idle();
        // The open-folder drawable confirms the folder is open before the drag starts.
        assertEquals(R.drawable.ic_launcher_folder_open,
                shadowOf(((BubbleTextView) icon).getCompoundDrawables()[1]).getCreatedFromResId());
        GridView content = (GridView) l.getOpenFolder().findViewById(R.id.folder_content);
        PointF to = cellCenter(l, 2, 1);
        Apps.drag(l.getDragLayer(), content.getChildAt(0), to.x, to.y);
        // Dragging an app out closes the folder.
        assertNull(l.getOpenFolder());
        return (UserFolderInfo) icon.getTag();
    }

    @Test
    public void menuAppDroppedOnHomeFolderIsStoredInItAndComesBackAfterRestart() {
        ComponentName notes = Apps.install("com.example.notes", "Notes");
        ActivityController<Launcher> first = Apps.start();
        UserFolderInfo folder = dropMenuAppOnFolderIcon(first.get());
        assertEquals(1, folder.getSize());
        // The folder row has itemType 2 at (0, 0), and Notes is stored with the folder's id as its
        // container at (0, 0).
        assertEquals(Arrays.asList("Folder -100 2 0 0", "Notes " + folder.id + " 0 0 0"), favorites(first.get()));
        // A full lifecycle teardown, so the second start reloads from the database.
        first.pause().stop().destroy();

        Launcher l = Apps.start().get();
        l.getWorkspace().getScreenAt(0).getChildAt(0).performClick();
        Apps.assertFolderDrawn(l, l.getWorkspace().getScreenAt(0).getChildAt(0));
        ApplicationsAdapter adapter = l.getOpenFolder().getAppAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals(notes, adapter.getItem(0).getComponent());
        l.closeFolder();

        assertEquals(0, dragFirstAppOutOfFolder(l).getSize());
        // Notes moves back to the desktop at cell (2, 1) and the folder is empty; the row count
        // stays at two.
        assertEquals(Arrays.asList("Folder -100 2 0 0", "Notes -100 0 2 1"), favorites(l));
    }

    @Test
    public void appMovesOutOfTheFolderAndBackOntoItsIconWithOneRow() {
        Apps.install("com.example.notes", "Notes");
        Launcher l = Apps.start().get();
        dropMenuAppIntoNewFolder(l);
        // Home closes the folder and the menu.
        l.onNewIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        Apps.idle();
        UserFolderInfo folder = dragFirstAppOutOfFolder(l);
        assertEquals(0, folder.getSize());
        assertEquals(Arrays.asList("Folder -100 2 0 0", "Notes -100 0 2 1"), favorites(l));

        CellLayout page = l.getWorkspace().getScreenAt(0);
        PointF icon = cellCenter(l, 0, 0);
        // Child 1 is the moved-out Notes icon. Dropping it on the folder icon's cell puts it back
        // in the folder and takes it off the page.
        Apps.drag(l.getDragLayer(), page.getChildAt(1), icon.x, icon.y);
        assertEquals(1, page.getChildCount());
        assertEquals(1, folder.getSize());
        // The same Notes row is updated rather than re-inserted, so there are still two rows in
        // the same order.
        assertEquals(Arrays.asList("Folder -100 2 0 0", "Notes " + folder.id + " 0 0 0"), favorites(l));
    }
}
