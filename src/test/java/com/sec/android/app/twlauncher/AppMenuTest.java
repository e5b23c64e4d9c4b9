/*
 * Robolectric tests of the launcher's app menu. They cover opening it with the apps button,
 * starting an app from its item, and closing it with Back or a new MAIN intent. They also cover
 * moving between pages by page-indicator tap, seek-bar hold, letter index and swipe, and
 * rebuilding the pages when a package is removed or added. Each test installs apps through Apps,
 * starts a Launcher and drives it with clicks and raw touches on the drag layer. Between steps it
 * advances the main looper so that posted work and animations finish before the assertions.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import samsung.tw4.nextgen.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMenuTest {
    /**
     * Starts a new launcher, taps the apps button and runs 10 ms of looper time so the menu is
     * open when this returns.
     */
    private static Launcher openMenu() {
        Launcher l = Apps.start().get();
        l.findViewById(R.id.apps_button).performClick();
        Apps.idle(10);
        return l;
    }

    @Test
    public void appsButtonOpensMenuAndTapStartsApp() {
        Apps.install("com.a", "Alpha");
        Apps.install("com.b", "Bravo");
        ComponentName c = Apps.install("com.c", "Charlie");
        Launcher l = openMenu();
        MenuManager mm = l.getMenuManager();
        assertTrue(mm.isOpened());
        AppMenu page = (AppMenu) mm.getChildAt(0);
        assertEquals(3, page.getChildCount());
        // Item 2 is Charlie because a first start lays the apps out by title (Alpha, Bravo,
        // Charlie), as the last test also checks.
        page.getItemAt(2).performClick();
        assertEquals(c, shadowOf(l).getNextStartedActivity().getComponent());
        l.onBackPressed();
        assertFalse(mm.isOpened());
        // The menu is reopened so the MAIN intent has an open menu to close.
        l.findViewById(R.id.apps_button).performClick();
        l.onNewIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(mm.isOpened());
    }

    @Test
    public void pageIconIndexLetterAndRemovedPackage() {
        // Sixteen apps (i from 10 to 25) fill page one, whose 16 cells the titles helper reads, so
        // Tango is the 17th and alone on page two.
        for (int i = 10; i < 26; i++) {
            Apps.install("com.a" + i, "Alpha " + i);
        }
        ComponentName tango = Apps.install("com.t", "Tango");
        Launcher l = openMenu();
        MenuManager mm = l.getMenuManager();
        DragLayer dl = l.getDragLayer();
        assertEquals(2, mm.getChildCount());

        // Scans the top 200 rows for the first point whose indicator area is 1, the second page's
        // icon; px stays -1 if none is found.
        int px = -1, py = -1;
        for (int y = 0; y < 200 && px < 0; y++) {
            for (int x = 0; x < mm.getWidth() && px < 0; x++) {
                if (mm.getPageIndicatorArea(x, y) == 1) {
                    px = x;
                    py = y;
                }
            }
        }
        assertTrue(px >= 0);
        Apps.touch(dl, MotionEvent.ACTION_DOWN, px, py);
        Apps.touch(dl, MotionEvent.ACTION_UP, px, py);
        Apps.idle(500);
        Apps.frame(l);
        assertEquals(1, mm.getCurrentScreenIndex());
        // Page one sits one full menu width to the right, so showing it means scrollX equals the
        // width.
        assertEquals(mm.getWidth(), mm.getScrollX());

        // Held, the current page's icon becomes a seek bar; released at its left end: page one.
        Apps.touch(dl, MotionEvent.ACTION_DOWN, px, py);
        // 300 ms of holding passes before the move, so the icon has turned into the seek bar by
        // the time the pointer slides to x 0.
        Apps.idle(300);
        Apps.touch(dl, MotionEvent.ACTION_MOVE, 0, py);
        assertTrue(mm.getPageIndicator().inSeekBarMode());
        assertEquals(0, mm.getScrollX());
        Apps.touch(dl, MotionEvent.ACTION_UP, 0, py);
        assertFalse(mm.getPageIndicator().inSeekBarMode());
        assertEquals(0, mm.getCurrentScreenIndex());

        GLFastScrollIndexView index = l.getFastScrollIndexView();
        String letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        float x = index.getLeft() + index.getWidth() / 2f;
        float cell = index.getCellHeight();
        // In the letter strip, 'T' is index 20, so its cell centre is top + 20.5 cells; Tango
        // starts with T and lives on page index 1.
        Apps.touch(dl, MotionEvent.ACTION_DOWN, x, index.getTop() + (letters.indexOf('T') + 0.5f) * cell);
        assertEquals(1, mm.getCurrentScreenIndex());
        Apps.touch(dl, MotionEvent.ACTION_MOVE, x, index.getTop() + (letters.indexOf('A') + 0.5f) * cell);
        assertEquals(0, mm.getCurrentScreenIndex());
        Apps.touch(dl, MotionEvent.ACTION_UP, x, 0);

        // A swipe to the left shows the next page.
        Apps.touch(dl, MotionEvent.ACTION_DOWN, 250, 300);
        // A small first move comes before the long one, so the drag builds up over two MOVE events
        // rather than one jump.
        Apps.touch(dl, MotionEvent.ACTION_MOVE, 220, 300);
        Apps.touch(dl, MotionEvent.ACTION_MOVE, 60, 300);
        Apps.touch(dl, MotionEvent.ACTION_UP, 60, 300);
        Apps.idle(500);
        Apps.frame(l);
        assertEquals(mm.getWidth(), mm.getScrollX());

        // Removing the activity and then broadcasting the removal leaves 16 apps, one full page,
        // so the second page disappears.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(tango);
        l.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.t")));
        Apps.idle(10);
        assertEquals(1, mm.getChildCount());
        assertEquals(16, ((AppMenu) mm.getChildAt(0)).getChildCount());
        for (ApplicationInfo app : l.mAllApps) {
            assertTrue(!tango.equals(app.getComponent()));
        }
        Apps.install("com.n", "November");
        // November is the 17th app, so it opens a second page; item 0 there shows that it was
        // placed after the existing apps.
        l.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.n")));
        Apps.idle(10);
        assertEquals("November", ((ApplicationInfo) ((AppMenu) mm.getChildAt(1)).getItemAt(0).getTag()).getTitle());
    }

    /**
     * Returns one character per cell of page one: the title's first letter, or '-' for an empty
     * cell.
     */
    private static String titles(MenuManager mm) {
        StringBuilder b = new StringBuilder();
        AppMenu page = (AppMenu) mm.getChildAt(0);
        for (int c = 0; c < AppMenu.CELLS; c++) {
            View v = page.getItemAt(c);
            b.append(v == null ? "-" : ((ApplicationInfo) v.getTag()).getTitle().charAt(0));
        }
        return b.toString();
    }

    @Test
    public void menuKeepsItsOrderAcrossRestartsNewAppsLast() {
        Apps.install("com.a", "Charlie");
        Apps.install("com.b", "Bravo");
        Apps.install("com.c", "Alpha");
        // A first start lists Alpha, Bravo and Charlie by title, whatever order they were
        // installed in.
        assertEquals("ABC-------------", titles(Apps.start().get().getMenuManager()));
        Apps.install("com.z", "Able");
        // After a restart, Able lands after Charlie rather than being sorted among them, giving
        // "ABCA", so the earlier order was kept and the new app went last.
        assertEquals("ABCA------------", titles(Apps.start().get().getMenuManager()));
    }
}
