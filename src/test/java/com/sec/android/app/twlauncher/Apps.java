package com.sec.android.app.twlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.lang.reflect.Field;
import java.time.Duration;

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
        ActivityInfo ai = shadowOf(pm).addActivityIfNotPresent(cn);
        ai.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    static ActivityController<Launcher> start() {
        return Robolectric.buildActivity(Launcher.class).setup();
    }

    /** Runs what the main looper has due (layout, posted work). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Options > Add, then a tap on the Add menu's item at position (0 Widgets, 1 Folder). */
    static void chooseAdd(Launcher launcher, int position) {
        option(launcher, 7);
        GridView grid = (GridView) launcher.findViewById(R.id.scroll_menu_grid);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Presses v, long-presses it and drags it to (x, y) of the drag layer, where it is let go. */
    static void drag(DragLayer dragLayer, View v, float x, float y) {
        int[] at = new int[2];
        int[] origin = new int[2];
        v.getLocationOnScreen(at);
        dragLayer.getLocationOnScreen(origin);
        touch(dragLayer, MotionEvent.ACTION_DOWN, at[0] - origin[0] + v.getWidth() / 2f, at[1] - origin[1] + v.getHeight() / 2f);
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
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Reports the GL surface, then draws a frame (its TransRefs map touches on moved views). */
    static void frame(Launcher l) {
        surface(l);
        GLSurfaceViewGroup.requestFrame(l.getDragLayer());
        idle(50);
    }

    /** The GL surface reports that it exists, as on a device soon after the start. */
    static void surface(Launcher l) {
        try {
            Field f = GLSurfaceViewGroup.class.getDeclaredField("mRenderer");
            f.setAccessible(true);
            GLSurfaceView.Renderer r = (GLSurfaceView.Renderer) f.get(l.findViewById(samsung.tw4.nextgen.R.id.launcher_root));
            r.onSurfaceCreated(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Chooses the options menu item id as prepared now; false when it is missing or disabled. */
    static boolean option(Launcher l, int id) {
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
        if (d == null || !d.isShowing()) {
            throw new AssertionError("no dialog");
        }
        d.getButton(button).performClick();
        idle(500);
        frame(l);
    }

    /** Where the menu (shrunk in edit mode) draws the point (dx, dy) of its item v, in drag layer coordinates. */
    static PointF menuPoint(MenuManager mm, View v, float dx, float dy) {
        RectF r = mm.getCurrentScaledRect();
        float s = r.width() / mm.getWidth();
        int[] a = new int[2];
        int[] b = new int[2];
        v.getLocationOnScreen(a);
        mm.getLocationOnScreen(b);
        return new PointF(r.left + (a[0] - b[0] + dx) * s, r.top + (a[1] - b[1] + dy) * s);
    }
}
