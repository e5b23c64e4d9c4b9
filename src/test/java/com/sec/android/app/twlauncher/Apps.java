package com.sec.android.app.twlauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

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

    /** Picks an options-menu item as the menu shows it: prepared, then selected. */
    static void chooseOption(Launcher launcher, int itemId) {
        RoboMenu menu = new RoboMenu(launcher);
        launcher.onPrepareOptionsMenu(menu);
        launcher.onOptionsItemSelected(menu.findItem(itemId));
        idle();
    }

    /** A touch event at (x, y) in drag layer coordinates. */
    static void touch(DragLayer dragLayer, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        dragLayer.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Options > Add, then a tap on the Add menu's item at position (0 Widgets, 1 Folder). */
    static void chooseAdd(Launcher launcher, int position) {
        chooseOption(launcher, 7);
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
}
