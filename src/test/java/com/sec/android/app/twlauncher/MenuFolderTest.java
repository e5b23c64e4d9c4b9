/*
 * Checks menu folders that were written straight into the menu_item table and then loaded by a
 * restart. It covers dragging apps out of an open folder onto a page cell or onto another folder's
 * icon, cancelled drags, and edit-mode changes that only Save keeps. start writes the Games and
 * Tools rows into the first launcher's database and then starts a second one, so the folders come
 * from the load path. row reads an app's stored parent_id, page and cell, so each move is checked
 * in the database as well as in the views.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import samsung.tw4.nextgen.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuFolderTest {
    /**
     * Set by start from the second launcher; games and tools are that launcher's loaded folder
     * objects, so size checks and view lookups use the same instances.
     */
    private Launcher l;
    private MenuManager mm;
    private DragLayer dl;
    private UserFolderInfo games;
    private UserFolderInfo tools;

    /** Menu folders stored before a restart: Games (Alpha, Bravo) at cell 0, Tools (Charlie) at cell 1. */
    private void start() {
        Apps.install("com.a", "Alpha");
        Apps.install("com.b", "Bravo");
        Apps.install("com.c", "Charlie");
        l = Apps.start().get();
        // The first start creates the app rows that storeFolder's updates re-parent by component.
        long g = storeFolder("Games", 0, "com.a", "com.b");
        long t = storeFolder("Tools", 1, "com.c");
        // Restarting makes the folders get built from the stored rows.
        l = Apps.start().get();
        mm = l.getMenuManager();
        dl = l.getDragLayer();
        games = l.getUserFolderModel().getUserFolderInfo(g, false);
        tools = l.getUserFolderModel().getUserFolderInfo(t, false);
        l.findViewById(R.id.apps_button).performClick();
        Apps.idle(10);
    }

    /**
     * Inserts a folder row with no component and parent_id -1 at page 0, then re-parents each
     * package's row, matched by its package/package.Main component. v is reused, so clear drops
     * page, cell and title before each update.
     */
    private long storeFolder(String title, int cell, String... pkgs) {
        SQLiteDatabase db = LauncherModel.getDatabase(l);
        ContentValues v = new ContentValues();
        v.put("page", 0);
        v.put("cell", cell);
        v.put("title", title);
        v.put("parent_id", -1);
        long id = db.insert("menu_item", null, v);
        for (String pkg : pkgs) {
            v.clear();
            v.put("parent_id", id);
            db.update("menu_item", v, "component=?", new String[] { pkg + "/" + pkg + ".Main" });
        }
        return id;
    }

    /** parent_id, page, cell of the app's menu_item row. */
    private long[] row(String pkg) {
        // Returns {parent_id, page, cell}; parent_id -1 means top level, and any other value is a
        // folder row's id.
        Cursor c = LauncherModel.getDatabase(l).query("menu_item", new String[] { "parent_id", "page", "cell" },
                "component=?", new String[] { pkg + "/" + pkg + ".Main" }, null, null, null);
        try {
            c.moveToFirst();
            return new long[] { c.getLong(0), c.getLong(1), c.getLong(2) };
        } finally {
            c.close();
        }
    }

    private PointF center(View v) {
        int[] a = new int[2];
        int[] b = new int[2];
        v.getLocationOnScreen(a);
        dl.getLocationOnScreen(b);
        // Gives the view's centre in DragLayer coordinates with no menu scaling applied, unlike
        // Apps.menuPoint.
        return new PointF(a[0] - b[0] + v.getWidth() / 2f, a[1] - b[1] + v.getHeight() / 2f);
    }

    /** Taps the folder's icon, then holds a finger on its app at index until the drag starts. */
    private void dragOut(UserFolderInfo folder, int index) {
        mm.findItemView(folder).performClick();
        Apps.frame(l);
        AbsListView grid = (AbsListView) l.getOpenFolder().findViewById(R.id.folder_content);
        // The grid must show every app of the folder before one is picked by index.
        assertEquals(folder.getSize(), grid.getChildCount());
        PointF p = center(grid.getChildAt(index));
        Apps.touch(dl, MotionEvent.ACTION_DOWN, p.x, p.y);
        // Waiting with the finger down starts the drag, and the folder closes as it does.
        Apps.idle(1000);
        assertNull(l.getOpenFolder());
        assertTrue(dl.isDragging());
    }

    private void dropAt(PointF p) {
        Apps.touch(dl, MotionEvent.ACTION_MOVE, p.x, p.y);
        Apps.touch(dl, MotionEvent.ACTION_UP, p.x, p.y);
        Apps.idle(10);
    }

    @Test
    public void openFolderDragAppOutOntoPageAndAnotherOntoFolderIcon() {
        start();
        AppMenu page = (AppMenu) mm.getChildAt(0);
        assertEquals(2, page.getChildCount());
        // Bravo, at index 1, is dragged out. The drop point at width/8 and 3/8 of the height below
        // the top padding is the middle of the first column and second row of a four-by-four grid.
        dragOut(games, 1);
        // Cell 4: the first of the second row.
        dropAt(new PointF(page.getWidth() / 8, page.getPaddingTop() + (page.getHeight() - page.getPaddingTop()) * 3 / 8));
        assertEquals(1, games.getSize());
        assertEquals("Bravo", ((ApplicationInfo) page.getItemAt(4).getTag()).getTitle());
        // Alpha keeps the Games row as parent at position 0 inside it; Bravo is now top level at
        // cell 4.
        assertArrayEquals(new long[] { games.id, 0, 0 }, row("com.a"));
        assertArrayEquals(new long[] { -1, 0, 4 }, row("com.b"));

        dragOut(tools, 0);
        // Dropping Charlie on the Games icon moves it into Games and leaves Tools empty.
        dropAt(center(mm.findItemView(games)));
        assertEquals(2, games.getSize());
        assertEquals(0, tools.getSize());
        assertEquals(games.id, row("com.c")[0]);
    }

    @Test
    public void dragOutOfFolderThatNothingTakesGoesBack() {
        start();
        // Open, it is drawn over the page; a tap on an app starts it; Back or a tap outside the
        // folder closes it.
        mm.findItemView(games).performClick();
        Apps.assertFolderDrawn(l, ((MenuItemView) mm.findItemView(games)).getIconView());
        AbsListView grid = (AbsListView) l.getOpenFolder().findViewById(R.id.folder_content);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping the first grid entry starts that app's component.
        assertEquals(((ApplicationInfo) grid.getItemAtPosition(0)).getComponent(), shadowOf(l).getNextStartedActivity().getComponent());
        l.onBackPressed();
        assertNull(l.getOpenFolder());
        mm.findItemView(games).performClick();
        Apps.idle(10);
        // A tap 5 pixels in from the DragLayer's bottom-left corner falls outside the open folder.
        Apps.touch(dl, MotionEvent.ACTION_DOWN, 5, dl.getHeight() - 5);
        Apps.touch(dl, MotionEvent.ACTION_UP, 5, dl.getHeight() - 5);
        assertNull(l.getOpenFolder());

        dragOut(games, 0);
        // A CANCEL ends the drag with no target, so Alpha returns to Games: size 2, the page still
        // shows 2 items, and the row's parent is unchanged.
        Apps.touch(dl, MotionEvent.ACTION_CANCEL, 0, 0);
        Apps.idle(10);
        assertEquals(2, games.getSize());
        assertEquals(2, ((AppMenu) mm.getChildAt(0)).getChildCount());
        assertEquals(games.id, row("com.a")[0]);
    }

    private void edit() {
        assertTrue(Apps.option(l, 5));
        Apps.answer(l, DialogInterface.BUTTON_POSITIVE);
    }

    /** A tap on the delete badge (top-left of the icon) of a folder drawn by the edit-mode menu. */
    private void tapDeleteBadge(UserFolderInfo folder) {
        MenuItemView v = (MenuItemView) mm.findItemView(folder);
        // The badge point is 8 pixels right of and below a point 5 pixels left of the icon,
        // clamped at 0, then mapped through the menu's scaling; an icon at left 20, top 10 gives
        // (23, 18).
        PointF p = Apps.menuPoint(mm, v, Math.max(0, v.getIconView().getLeft() - 5) + 8, v.getIconView().getTop() + 8);
        Apps.touch(dl, MotionEvent.ACTION_DOWN, p.x, p.y);
        Apps.touch(dl, MotionEvent.ACTION_UP, p.x, p.y);
        Apps.frame(l);
    }

    @Test
    public void folderEditsWaitForSaveAndCancelUndoesThem() {
        start();
        AppMenu page = (AppMenu) mm.getChildAt(0);
        ApplicationInfo bravo = games.getItemAt(1);
        ApplicationInfo charlie = tools.getItemAt(0);
        edit();
        // Open over the shrunk menu, the folder gives the app under the finger.
        dragOut(games, 1);
        Point cell = new Point();
        page.getCellPosition(5, cell);
        dropAt(Apps.menuPoint(mm, page, cell.x + 5, cell.y + 5));
        assertEquals(1, games.getSize());
        assertSame(bravo, page.getItemAt(5).getTag());

        tapDeleteBadge(tools);
        // With Tools deleted, Charlie has its own view in the menu, so deleting a folder keeps its
        // app.
        assertNull(mm.findItemView(tools));
        View v = mm.findItemView(charlie);
        PointF p = Apps.menuPoint(mm, v, v.getWidth() / 2f, v.getHeight() / 2f);
        Apps.touch(dl, MotionEvent.ACTION_DOWN, p.x, p.y);
        assertTrue(v.performLongClick());
        View icon = mm.findItemView(games);
        dropAt(Apps.menuPoint(mm, icon, icon.getWidth() / 2f, icon.getHeight() / 2f));
        // Charlie is dropped on Games: Games has 2 apps again, and the page keeps 2 items, Games
        // and Bravo.
        assertEquals(2, games.getSize());
        assertEquals(2, page.getChildCount());

        // Cancel restores the stored state: Bravo back in Games at index 1, and Tools with Charlie
        // at cell 1.
        assertTrue(Apps.option(l, 2));
        assertSame(bravo, games.getItemAt(1));
        assertEquals(1, tools.getSize());
        assertEquals(2, page.getChildCount());
        assertSame(tools, page.getItemAt(1).getTag());

        edit();
        tapDeleteBadge(tools);
        // Saving after deleting Tools keeps one folder, makes Charlie's row top level and leaves
        // one folder row.
        assertTrue(Apps.option(l, 1));
        assertEquals(0, mm.getMode());
        assertEquals(1, l.getUserFolderModel().getUserFolders().size());
        assertEquals(-1, row("com.c")[0]);
        Cursor c = LauncherModel.getDatabase(l).query("menu_item", null, "component IS NULL", null, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
