/*
 * Test helpers that install launchable apps in Robolectric's package manager, start a Launcher,
 * and drive it with touches, options-menu choices and dialog answers. Main-looper time is advanced
 * so posted work and animations complete. To check what is actually drawn, frame() reports the GL
 * surface and requests a frame, and frameOps() then reads the renderer's private field by
 * reflection to get the recorded draw ops. drawnRect() projects each op's rectangle into window
 * pixels, opOver() matches it to a view's laid-out place, and whitePixels() counts text-coloured
 * pixels in the op's bitmap. Together these let tests assert draw order, opacity and visible text.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import samsung.tw4.nextgen.R;

/** Test helpers: installed launchable apps and a started launcher. */
final class Apps {
    private Apps() {}

    /** Installs a launchable activity pkg/.Main labelled label. */
    static ComponentName install(String pkg, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        // The MAIN and LAUNCHER filter added next makes the activity answer a launcher query; the
        // label set here is the title the menu shows.
        ActivityInfo ai = shadowOf(pm).addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    static ActivityController<Launcher> start() {
        // setup() runs the activity through create, start, resume and visibility, so the launcher
        // is fully started when it returns.
        return Robolectric.buildActivity(Launcher.class).setup();
    }

    /** Runs what the main looper has due (layout, posted work). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Options > Add, where the drawn menu shows its title and each item's whole name, then a tap on
     * the Add menu's item at position (0 Widgets, 1 Folder).
     */
    static void chooseAdd(Launcher launcher, int position) {
        // Picks options item id 7, then runs 300 ms so the menu it opens is laid out and animated
        // in before its grid is read.
        option(launcher, 7);
        idle(300);
        GridView grid = (GridView) launcher.findViewById(R.id.scroll_menu_grid);
        List<GLCanvas.Op> ops = frameOps(launcher);
        // More than 20 near-white pixels in the op drawn over the title shows the text was drawn
        // rather than an empty surface.
        assertTrue(whitePixels(ops.get(opOver(ops, launcher.findViewById(R.id.scroll_menu_title)))) > 20);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = (TextView) grid.getChildAt(i);
            // An ellipsis count of 0 on line one means the item's whole name fits without
            // truncation.
            assertEquals(0, item.getLayout().getEllipsisCount(0));
            assertTrue(whitePixels(ops.get(opOver(ops, item))) > 20);
        }
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Presses v, long-presses it and drags it to (x, y) of the drag layer, where it is let go. */
    static void drag(DragLayer dragLayer, View v, float x, float y) {
        int[] at = new int[2];
        int[] origin = new int[2];
        v.getLocationOnScreen(at);
        dragLayer.getLocationOnScreen(origin);
        // The press lands on v's centre, converted from screen to drag-layer coordinates by
        // subtracting the layer's own screen position.
        touch(dragLayer, MotionEvent.ACTION_DOWN, at[0] - origin[0] + v.getWidth() / 2f, at[1] - origin[1] + v.getHeight() / 2f);
        // The long click comes after the DOWN, so the press is already recorded at v when it
        // fires; MOVE and UP then go straight to the target.
        v.performLongClick();
        touch(dragLayer, MotionEvent.ACTION_MOVE, x, y);
        touch(dragLayer, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Runs the main looper's due tasks after advancing the clock by ms. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event gets its own down time equal to its event time and no meta state. The event
        // is recycled after dispatch, so callers must not keep it.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Reports the GL surface, then draws a frame (its TransRefs map touches on moved views). */
    static void frame(Launcher l) {
        surface(l);
        // The surface is reported first so the renderer is ready. The 50 ms idle lets the
        // requested frame's posted drawing run.
        GLSurfaceViewGroup.requestFrame(l.getDragLayer());
        idle(50);
    }

    /** The GL surface reports that it exists, as on a device soon after the start. */
    static void surface(Launcher l) {
        renderer(l).onSurfaceCreated(null, null);
        idle();
    }

    private static GLSurfaceViewGroup.MyRenderer renderer(Launcher l) {
        try {
            // The renderer is a private field of the GLSurfaceViewGroup at launcher_root. Any
            // reflection failure becomes an AssertionError so the test fails plainly.
            Field f = GLSurfaceViewGroup.class.getDeclaredField("mRenderer");
            f.setAccessible(true);
            return (GLSurfaceViewGroup.MyRenderer) f.get(l.findViewById(R.id.launcher_root));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws a frame and returns its ops. */
    static List<GLCanvas.Op> frameOps(Launcher l) {
        frame(l);
        return renderer(l).getSceneGraph().mOps;
    }

    /** Where v is laid out, in the window pixels of its GL root. */
    static RectF placeOf(View v) {
        int[] at = new int[2];
        int[] origin = new int[2];
        v.getLocationOnScreen(at);
        GLSurfaceViewGroup.findGLSurfaceViewGroup(v).getLocationOnScreen(origin);
        return new RectF(at[0] - origin[0], at[1] - origin[1], at[0] - origin[0] + v.getWidth(), at[1] - origin[1] + v.getHeight());
    }

    /** Where op draws its rectangle, in the window pixels of the GL root that v is in. */
    static RectF drawnRect(GLCanvas.Op op, View v) {
        View root = GLSurfaceViewGroup.findGLSurfaceViewGroup(v);
        float[] m = new float[16];
        float[] tl = new float[4];
        float[] br = new float[4];
        // projection × transform maps the op's local corners to clip space; dividing by w gives
        // coordinates in -1..1.
        Matrix.multiplyMM(m, 0, op.projection, 0, op.transform, 0);
        Matrix.multiplyMV(tl, 0, m, 0, new float[] {op.left, op.top, 0, 1}, 0);
        Matrix.multiplyMV(br, 0, m, 0, new float[] {op.right, op.bottom, 0, 1}, 0);
        // Clip x maps to pixels as (x+1)/2·width and y is flipped as (1−y)/2·height. With a
        // 480-pixel root, x 0.5 gives 360; y 1 gives the top row, 0.
        return new RectF((tl[0] / tl[3] + 1) / 2 * root.getWidth(), (1 - tl[1] / tl[3]) / 2 * root.getHeight(),
                (br[0] / br[3] + 1) / 2 * root.getWidth(), (1 - br[1] / br[3]) / 2 * root.getHeight());
    }

    /** The index of the last op drawn exactly over v's place in the window, or -1. */
    static int opOver(List<GLCanvas.Op> ops, View v) {
        RectF place = placeOf(v);
        // Searching from the end finds the op drawn last over v, the one on top.
        for (int i = ops.size() - 1; i >= 0; i--) {
            RectF drawn = drawnRect(ops.get(i), v);
            // A match needs the four edge differences together to be under one pixel, so ops that
            // are shifted or scaled even slightly do not count.
            if (Math.abs(drawn.left - place.left) + Math.abs(drawn.top - place.top)
                    + Math.abs(drawn.right - place.right) + Math.abs(drawn.bottom - place.bottom) < 1) {
                return i;
            }
        }
        return -1;
    }

    /** The near-white pixels (this launcher's text colour) of the bitmap the op draws. */
    static int whitePixels(GLCanvas.Op op) {
        // The op must draw a RetainedSurface; an op with a null or other surface throws here.
        Bitmap b = ((GLCanvas.RetainedSurface) op.surface).getBitmap();
        int white = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                // A pixel counts only if alpha and every channel exceed 0xc0 (192). Opaque
                // (200,200,200) counts; opaque (255,255,100) does not, because blue is too low.
                white += Math.min(Math.min(Color.alpha(c), Color.red(c)), Math.min(Color.green(c), Color.blue(c))) > 0xc0 ? 1 : 0;
            }
        }
        return white;
    }

    /**
     * The open folder's frame: an opaque panel behind its apps, drawn over the page's view under
     * it, then the folder's title and each app's name.
     */
    static void assertFolderDrawn(Launcher l, View under) {
        UserFolder folder = l.getOpenFolder();
        ViewGroup grid = (ViewGroup) folder.findViewById(R.id.folder_content);
        List<GLCanvas.Op> ops = frameOps(l);
        int panel = opOver(ops, grid);
        // A null surface means the panel is a plain colour fill. Colour alpha 1 means it is fully
        // opaque.
        assertNull(ops.get(panel).surface);
        assertEquals(1, ops.get(panel).color[3], 0);
        int below = opOver(ops, under);
        // The view under the folder must be drawn earlier than the panel so the panel covers it.
        assertTrue(below >= 0 && below < panel);
        assertTrue(whitePixels(ops.get(opOver(ops, folder.findViewById(R.id.folder_title)))) > 20);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Child 1 of each grid cell is taken as the app's name. Its op must come after the
            // panel so the name is drawn on top.
            int name = opOver(ops, ((ViewGroup) grid.getChildAt(i)).getChildAt(1));
            assertTrue(name > panel);
            assertTrue(whitePixels(ops.get(name)) > 20);
        }
    }

    /** Chooses the options menu item id as prepared now; false when it is missing or disabled. */
    static boolean option(Launcher l, int id) {
        // The surface is reported before the menu is prepared. A fresh RoboMenu each call means
        // the result reflects the launcher's state at this moment.
        surface(l);
        RoboMenu menu = new RoboMenu(l);
        l.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        if (item == null || !item.isEnabled()) {
            return false;
        }
        l.onOptionsItemSelected(item);
        idle(10);
        return true;
    }

    /** Clicks a button of the dialog showing last, lets animations end and draws a frame. */
    static void answer(Launcher l, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Only the latest dialog is checked, and it must still be showing; otherwise the call
        // fails rather than clicking a dismissed dialog.
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog");
        }
        d.getButton(button).performClick();
        // 500 ms lets the dialog's close and any resulting animation finish before the frame is
        // drawn.
        idle(500);
        frame(l);
    }

    /** Where the menu (shrunk in edit mode) draws the point (dx, dy) of its item v, in drag layer coordinates. */
    static PointF menuPoint(MenuManager mm, View v, float dx, float dy) {
        RectF r = mm.getCurrentScaledRect();
        // s is the shrink factor. For a 480-pixel-wide menu drawn 384 wide, s is 0.8.
        float s = r.width() / mm.getWidth();
        int[] a = new int[2];
        int[] b = new int[2];
        v.getLocationOnScreen(a);
        mm.getLocationOnScreen(b);
        // v's offset inside the menu plus (dx, dy) is scaled and shifted to r's corner. With
        // r.left 48 and s 0.8, a point 100 px in lands at 48 + 80 = 128.
        return new PointF(r.left + (a[0] - b[0] + dx) * s, r.top + (a[1] - b[1] + dy) * s);
    }
}
