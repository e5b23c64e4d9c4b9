/*
 * Drags a home icon to the edges and checks that the page turns only after the drag stays at the
 * right edge, and that the drop is stored on the new page. The app is written to the database and
 * the launcher restarted, so it loads onto page 0 at cell (1, 1).
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.database.Cursor;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A drag held at the edge of the home screen turns the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeDragTest {
    @Test
    public void appHeldAtTheRightEdgeTurnsToTheNextPageAndIsStoredThere() {
        Apps.install("com.example.notes", "Notes");
        Launcher l = Apps.start().get();
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(l, Workspace.toHomeItem(l.mAllApps.get(0)),
                LauncherModel.CONTAINER_DESKTOP, 0, 1, 1);
        // Restarting loads the stored row onto page 0 as a real icon.
        l = Apps.start().get();
        Apps.surface(l);
        Workspace w = l.getWorkspace();
        DragLayer dl = l.getDragLayer();
        View notes = w.getScreenAt(0).getChildAt(0);
        PointF at = HomeFolderTest.cellCenter(l, 1, 1);
        // The down event comes first so that the long click after it starts the drag from that
        // point.
        Apps.touch(dl, MotionEvent.ACTION_DOWN, at.x, at.y);
        notes.performLongClick();

        // Held at the left edge of the first page, or moved away from the right edge before the
        // delay, the drag turns no page.
        Apps.touch(dl, MotionEvent.ACTION_MOVE, 2, at.y);
        Apps.idle(1000);
        Apps.touch(dl, MotionEvent.ACTION_MOVE, dl.getWidth() - 2, at.y);
        // 300 ms at the right edge is shorter than the delay, so moving back away cancels the
        // turn.
        Apps.idle(300);
        Apps.touch(dl, MotionEvent.ACTION_MOVE, at.x, at.y);
        Apps.idle(1000);
        assertEquals(0, w.getCurrentScreen());

        Apps.touch(dl, MotionEvent.ACTION_MOVE, dl.getWidth() - 2, at.y);
        // Held 1000 ms at the right edge, the workspace turns to page 1.
        Apps.idle(1000);
        assertEquals(1, w.getCurrentScreen());
        Apps.touch(dl, MotionEvent.ACTION_UP, dl.getWidth() - 2, at.y);
        Apps.idle();
        assertSame(notes, w.getScreenAt(1).getChildAt(0));
        Cursor c = LauncherModel.getDatabase(l).rawQuery("SELECT screen, cellX, cellY FROM favorites WHERE title=?",
                new String[] {"Notes"});
        c.moveToFirst();
        // Stored on screen 1 at cellX 3, keeping row 1.
        assertEquals("1 3 1", c.getInt(0) + " " + c.getInt(1) + " " + c.getInt(2));
        c.close();
    }
}
