/*
 * Drives the apps menu's edit mode through touch, key and options-menu input and checks both the
 * live views and the menu_item table. Each test calls start to install three apps and open the
 * menu, then usually edit to enter mode 1. Drags go through hold, which presses and long-clicks an
 * item, and dropAt, which moves and lifts the finger on the DragLayer. The LauncherManager panel's
 * make-folder and make-page icons collect dragged apps, which stay in the menu as phantoms until
 * Save stores them or Cancel or No sends them back.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import samsung.tw4.nextgen.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuEditModeTest {
    /**
     * Both are set by start and used by every helper, so start must run first in each test.
     */
    private Launcher l;
    private MenuManager mm;

    private void start() {
        Apps.install("com.a", "Alpha");
        Apps.install("com.b", "Bravo");
        Apps.install("com.c", "Charlie");
        l = Apps.start().get();
        mm = l.getMenuManager();
        l.findViewById(R.id.apps_button).performClick();
        Apps.idle(10);
    }

    private void edit() {
        // Option 5 shows a help dialog unless its checkbox was ticked before; the positive answer
        // closes it, and mode 1 is edit mode.
        assertTrue(Apps.option(l, 5));
        Apps.answer(l, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, mm.getMode());
    }

    /**
     * page indexes the MenuManager's AppMenu children and cell the cells of that page, both from
     * 0.
     */
    private View item(int page, int cell) {
        return ((AppMenu) mm.getChildAt(page)).getItemAt(cell);
    }

    /** Holds a finger on a menu item where the menu draws it until the drag starts. */
    private void hold(View item) {
        // The item's centre, mapped through the menu's drawn scaling into DragLayer coordinates,
        // so the DOWN lands where the item appears.
        PointF p = Apps.menuPoint(mm, item, item.getWidth() / 2f, item.getHeight() / 2f);
        Apps.touch(l.getDragLayer(), MotionEvent.ACTION_DOWN, p.x, p.y);
        assertTrue(item.performLongClick());
    }

    /** Where the panel, drawn shifted up by its height, shows the point (dx, dy) of its view v. */
    private PointF panel(View v, float dx, float dy) {
        int[] a = new int[2];
        int[] b = new int[2];
        v.getLocationOnScreen(a);
        l.getDragLayer().getLocationOnScreen(b);
        // Example: with v at screen y 900, the DragLayer at 50 and a 300-pixel panel, a point 10
        // down in v maps to 900 - 50 - 300 + 10 = 560.
        return new PointF(a[0] - b[0] + dx, a[1] - b[1] - l.getLauncherManager().getHeight() + dy);
    }

    private void dropAt(PointF p) {
        // The MOVE first puts the finger over the target, so the UP that ends the drag drops
        // there.
        Apps.touch(l.getDragLayer(), MotionEvent.ACTION_MOVE, p.x, p.y);
        Apps.touch(l.getDragLayer(), MotionEvent.ACTION_UP, p.x, p.y);
        Apps.frame(l);
    }

    private void dropOnPanel(View item, int iconId) {
        hold(item);
        View icon = l.findViewById(iconId);
        dropAt(panel(icon, icon.getWidth() / 2f, icon.getHeight() / 2f));
    }

    private int count(String where, String... args) {
        // Counts the menu_item rows matching where, with args bound to its ? marks; the cursor is
        // closed even if getCount throws.
        Cursor c = LauncherModel.getDatabase(l).query("menu_item", null, where, args, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void makeFolderSaveYesStoresFolderAndRestartShowsIt() {
        start();
        edit();
        // Two apps dropped on the new-folder icon fill the pending folder, while each stays in the
        // menu as a phantom.
        dropOnPanel(item(0, 0), R.id.new_folder_folder);
        dropOnPanel(item(0, 1), R.id.new_folder_folder);
        assertEquals(2, l.getLauncherManager().getMakeFolderInfo().getSize());
        assertTrue(((MenuItemView) item(0, 0)).isPhantom());
        // Option 1 is Save; its positive answer stores the folder and leaves the page with the
        // folder and Charlie, hence 2 children.
        assertTrue(Apps.option(l, 1));
        Apps.answer(l, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, mm.getMode());
        assertEquals(2, ((AppMenu) mm.getChildAt(0)).getChildCount());
        UserFolderInfo folder = (UserFolderInfo) mm.findItemView(l.getUserFolderModel().getUserFolders().get(0)).getTag();
        assertEquals(2, folder.getSize());
        // Both apps' rows point at the folder's row id through parent_id.
        assertEquals(2, count("parent_id=?", Long.toString(folder.id)));

        // A fresh launcher reloads from the database, so the folder and its two apps must come
        // back from the stored rows alone.
        l = Apps.start().get();
        UserFolderInfo loaded = l.getUserFolderModel().getUserFolderInfo(folder.id, false);
        assertEquals(2, loaded.getSize());
        assertSame(loaded, l.getMenuManager().findItemView(loaded).getTag());
    }

    @Test
    public void saveNoSendsAppsBackAndStoresNothing() {
        start();
        edit();
        dropOnPanel(item(0, 0), R.id.new_folder_folder);
        dropOnPanel(item(0, 1), R.id.new_folder_folder);
        assertTrue(Apps.option(l, 1));
        // Answering No to Save still leaves edit mode but returns both apps: 3 children again, no
        // folder row with a null component, and all three rows at top level with parent_id -1.
        Apps.answer(l, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, mm.getMode());
        assertEquals(3, ((AppMenu) mm.getChildAt(0)).getChildCount());
        assertFalse(((MenuItemView) item(0, 0)).isPhantom());
        assertEquals(0, l.getUserFolderModel().getUserFolders().size());
        assertEquals(0, count("component IS NULL"));
        assertEquals(3, count("parent_id=-1"));
    }

    @Test
    public void makePageSaveYesPutsAppOnNewLastPage() {
        start();
        edit();
        View alpha = item(0, 0);
        View bravo = item(0, 1);
        // Alpha goes to the new-page icon and Bravo to the new-folder icon.
        dropOnPanel(alpha, R.id.new_page_folder);
        dropOnPanel(bravo, R.id.new_folder_folder);
        // "Empty folder" sends Bravo back; it is then disabled, and Save asks about the page only.
        assertTrue(Apps.option(l, 3));
        assertFalse(((MenuItemView) bravo).isPhantom());
        // The false return shows the option is off once the pending folder is empty.
        assertFalse(Apps.option(l, 3));
        assertTrue(Apps.option(l, 1));
        // Saving the page adds page 1 with Alpha at cell 0, and it is the same view object, moved
        // rather than rebuilt.
        Apps.answer(l, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, mm.getChildCount());
        assertSame(alpha, item(1, 0));
        assertFalse(((MenuItemView) alpha).isPhantom());
        // Components are stored as package/class, here com.a/com.a.Main, and the new page is
        // stored as page 1.
        assertEquals(1, count("page=1 AND cell=0 AND component=?", "com.a/com.a.Main"));
        assertEquals(0, count("component IS NULL"));
        // A restart reads two pages back, so the new page was stored.
        assertEquals(2, Apps.start().get().getMenuManager().getChildCount());
    }

    @Test
    public void cancelLeavesMenuAsBefore() {
        start();
        // Kept so that after Cancel the same view objects, not rebuilt ones, can be checked at
        // their old cells.
        View[] before = { item(0, 0), item(0, 1), item(0, 2) };
        assertTrue(Apps.option(l, 5));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) shadowOf(help).getView()).setChecked(true);
        Apps.answer(l, DialogInterface.BUTTON_POSITIVE);
        dropOnPanel(before[0], R.id.new_folder_folder);
        dropOnPanel(before[1], R.id.new_page_folder);
        assertTrue(((MenuItemView) before[1]).isPhantom());
        // Option 2 is Cancel: it leaves edit mode, hides the panel, empties both pending sets and
        // adds no page.
        assertTrue(Apps.option(l, 2));
        assertEquals(0, mm.getMode());
        assertEquals(View.GONE, l.getLauncherManager().getVisibility());
        assertEquals(0, l.getLauncherManager().getMakeFolderInfo().getSize());
        assertEquals(0, l.getLauncherManager().getMakePageInfo().getSize());
        assertEquals(1, mm.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertSame(before[i], item(0, i));
            assertFalse(((MenuItemView) before[i]).isPhantom());
        }
        // "Don't show again" was checked: the next edit starts without the help.
        assertTrue(Apps.option(l, 5));
        assertEquals(1, mm.getMode());
        // No newer dialog appeared, so the latest one is still the earlier help.
        assertSame(help, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void panelRefusesOtherDropsAndGivesAppsBackFromItsView() {
        start();
        edit();
        View alpha = item(0, 0);
        LauncherManager lm = l.getLauncherManager();
        hold(alpha);
        // A drop on the panel's background, 20 pixels above its bottom edge, misses both icons and
        // is refused: Alpha stays at cell 0 and is not a phantom.
        dropAt(panel(lm, lm.getWidth() / 2f, lm.getHeight() - 20));
        assertSame(alpha, item(0, 0));
        assertFalse(((MenuItemView) alpha).isPhantom());

        dropOnPanel(alpha, R.id.new_folder_folder);
        assertTrue(((MenuItemView) alpha).isPhantom());
        View icon = l.findViewById(R.id.new_folder_folder);
        View folderView = l.findViewById(R.id.new_folder_view);
        // Clicking the folder icon opens its view, which lists the held apps in lm_folder_content.
        icon.performClick();
        Apps.idle(10);
        assertEquals(View.VISIBLE, folderView.getVisibility());
        View inPanel = ((AbsListView) folderView.findViewById(R.id.lm_folder_content)).getChildAt(0);
        PointF p = panel(inPanel, inPanel.getWidth() / 2f, inPanel.getHeight() / 2f);
        // No long click is called here: pressing an app in the panel's list and waiting is enough
        // to start the drag.
        Apps.touch(l.getDragLayer(), MotionEvent.ACTION_DOWN, p.x, p.y);
        Apps.idle(1000);
        assertTrue(l.getDragLayer().isDragging());
        RectF menu = mm.getCurrentScaledRect();
        // Dropping at the centre of the menu's current scaled rectangle returns Alpha to its old
        // cell and empties the pending folder.
        dropAt(new PointF(menu.centerX(), menu.centerY()));
        assertEquals(0, lm.getMakeFolderInfo().getSize());
        assertSame(alpha, item(0, 0));
        assertFalse(((MenuItemView) alpha).isPhantom());

        // Back closes the panel's open view first, then leaves edit mode.
        assertEquals(View.VISIBLE, folderView.getVisibility());
        l.onBackPressed();
        assertEquals(View.GONE, folderView.getVisibility());
        assertEquals(1, mm.getMode());
        l.onBackPressed();
        assertEquals(0, mm.getMode());
    }

    @Test
    public void appMovedWhileEditingKeepsItsCellThroughPackageChangeAndSave() {
        start();
        edit();
        AppMenu page = (AppMenu) mm.getChildAt(0);
        View alpha = item(0, 0);
        hold(alpha);
        Point cell = new Point();
        // getCellPosition fills cell for cell 5, and the drop goes 5 pixels right of and below
        // that point so it lands in that cell.
        page.getCellPosition(5, cell);
        dropAt(Apps.menuPoint(mm, page, cell.x + 5, cell.y + 5));
        assertSame(alpha, item(0, 5));

        // Removing Bravo's activity and then broadcasting the package removal makes the menu drop
        // Bravo while it is being edited.
        shadowOf(l.getPackageManager()).removeActivity(new ComponentName("com.b", "com.b.Main"));
        l.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.b")));
        Apps.idle(10);
        // Bravo's removal leaves Charlie at cell 2 and Alpha at cell 5, so no other cell shifts.
        assertEquals(2, page.getChildCount());
        assertSame(alpha, item(0, 5));
        assertEquals("Charlie", ((ApplicationInfo) item(0, 2).getTag()).getTitle());
        // Save has to store the moved cell, seen in Alpha's row at page 0, cell 5.
        assertTrue(Apps.option(l, 1));
        assertEquals(1, count("page=0 AND cell=5 AND component=?", "com.a/com.a.Main"));
    }

    @Test
    public void dpadCentreHeldOnMakeFolderIconAddsEmptyFolderThatSaveStores() {
        start();
        edit();
        View icon = l.findViewById(R.id.new_folder_folder);
        assertTrue(icon.requestFocusFromTouch());
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        l.dispatchKeyEvent(down);
        // A DOWN, a repeat 600 ms later flagged as a long press, then UP: the long press on the
        // focused icon adds an empty folder.
        l.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        l.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The new folder is listed in getAddedFolders and shown at cell 3, after the three apps,
        // but it has no row until Save.
        assertEquals(1, l.getUserFolderModel().getAddedFolders().size());
        assertSame(l.getUserFolderModel().getAddedFolders().get(0), item(0, 3).getTag());
        assertEquals(0, count("component IS NULL"));
        assertTrue(Apps.option(l, 1));
        // After Save the folder row has no component and sits at page 0, cell 3.
        assertEquals(1, count("component IS NULL AND page=0 AND cell=3"));
    }

    @Test
    public void draggedItemFollowsTheFingerWhereTheShrunkMenuDrawsIt() {
        start();
        edit();
        View charlie = item(0, 2);
        hold(charlie);
        // Moves the finger to (100, 120) in DragLayer coordinates while the menu is shrunk for
        // editing.
        Apps.touch(l.getDragLayer(), MotionEvent.ACTION_MOVE, 100, 120);
        // The frame's last op is taken as the dragged item. Its transform entries 12 and 13 are
        // compared with the finger less half the item's size, within 2 pixels; for an 80-wide
        // item, x should be 100 - 40 = 60.
        List<GLCanvas.Op> ops = Apps.frameOps(l);
        GLCanvas.Op drag = ops.get(ops.size() - 1);
        assertEquals(100 - charlie.getWidth() / 2f, drag.transform[12], 2);
        assertEquals(120 - charlie.getHeight() / 2f, drag.transform[13], 2);
    }
}
