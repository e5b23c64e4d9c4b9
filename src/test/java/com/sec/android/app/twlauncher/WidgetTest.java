/*
 * Tests adding app widgets through the Add menu's widget list. It checks which entries the list
 * offers, how tapping or dragging one places it on the first home page, and that placements are
 * stored and come back after a restart. provider() registers widget providers on Robolectric's
 * AppWidgetManager shadow, while Samsung package widgets are activities answering
 * ACTION_PACKAGE_WIDGET. When the launcher asks the user to allow binding or to configure a
 * widget, answer() plays the started activity's result back to it. settle() lets main-looper work
 * such as animations finish before views are inspected.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import samsung.tw4.nextgen.R;

/** The Add menu's widget list and widgets on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostAppWidgetHost.class)
public class WidgetTest {
    /** An installed widget provider of package pkg, labelled label; bindAllowed: bound without asking the user. */
    static AppWidgetProviderInfo provider(String pkg, String label, ComponentName configure, boolean bindAllowed) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, pkg + ".Widget");
        info.label = label;
        info.configure = configure;
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(manager).addInstalledProvider(info);
        // The bind permission is set on the manager as a whole, so the last provider() call
        // decides it for every provider.
        shadowOf(manager).setAllowedToBindAppWidgets(bindAllowed);
        return info;
    }

    static void settle() {
        // Runs one second of main-looper time so that posted animations, such as the list opening
        // or closing, reach their end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void widgetListShowsProviderAndPackageWidgetAndTapsPlaceThemForGood() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName weather = new ComponentName("com.example.weather", "com.example.weather.Widget");
        // The weather widget is an activity with an ACTION_PACKAGE_WIDGET filter rather than an
        // AppWidgetProvider, so it reaches the list through the package manager.
        shadowOf(pm).addActivityIfNotPresent(weather).nonLocalizedLabel = "Weather";
        shadowOf(pm).addIntentFilterForActivity(weather, new IntentFilter(SamsungWidgetPackageManager.ACTION_PACKAGE_WIDGET));
        AppWidgetProviderInfo clock = provider("com.example.clock", "Clock", null, true);
        Launcher l = Apps.start().get();

        Apps.chooseAdd(l, 0);
        AddWidgetDialog dialog = ((AddWidgetDialog) l.findViewById(R.id.add_widget_dialog));
        // The list shows the provider widget first and the package widget second.
        assertEquals(2, dialog.getChildCount());
        AddWidgetDialogItem first = (AddWidgetDialogItem) dialog.getChildAt(0);
        AddWidgetDialogItem second = (AddWidgetDialogItem) dialog.getChildAt(1);
        assertSame(clock, first.getInfo());
        assertEquals("com.example.weather", second.getSamsungAppWidgetInfo().mPackageName);
        first.performClick();
        second.performClick();
        Apps.idle();
        LauncherAppWidgetHostView placed = (LauncherAppWidgetHostView) l.getWorkspace().getScreenAt(0).getChildAt(0);
        assertEquals(clock.provider, placed.getAppWidgetInfo().provider);
        // The two rows differ in their third field, one value per widget kind, and in their
        // fourth, the cell column: 0 for the clock and 1 for the weather widget.
        assertEquals(Arrays.asList("null -100 4 0 0", "null -100 5 1 0"), HomeFolderTest.favorites(l));

        // A fresh launcher reloads both widgets from storage, the clock with the same widget id.
        Launcher again = Apps.start().get();
        CellLayout page = again.getWorkspace().getScreenAt(0);
        assertEquals(2, page.getChildCount());
        assertEquals(placed.getAppWidgetId(), ((LauncherAppWidgetHostView) page.getChildAt(0)).getAppWidgetId());
        assertEquals("com.example.weather", ((SamsungAppWidgetInfo) page.getChildAt(1).getTag()).packageName);
    }

    /** Answers the activity the launcher started for a result, which must have the given action. */
    static void answer(Launcher l, String action, int result) {
        // Takes the next activity started for a result and checks its action. receiveResult then
        // delivers the given result code, with an empty Intent as data, to the launcher's
        // onActivityResult.
        Intent started = shadowOf(l).getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        shadowOf(l).receiveResult(started, result, new Intent());
    }

    @Test
    public void widgetIsPlacedOnlyOnceTheUserLetsItBindAndItsConfigurationIsDone() {
        // Because binding is not allowed, the launcher must ask for permission; because a
        // configure component is set, configuration must follow the bind.
        provider("com.example.notes", "Note", new ComponentName("com.example.notes", "com.example.notes.Configure"), false);
        Launcher l = Apps.start().get();
        Apps.chooseAdd(l, 0);
        View item = ((AddWidgetDialog) l.findViewById(R.id.add_widget_dialog)).getChildAt(0);

        item.performClick();
        answer(l, AppWidgetManager.ACTION_APPWIDGET_BIND, Activity.RESULT_OK);
        answer(l, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, Activity.RESULT_CANCELED);
        item.performClick();
        // Neither a cancelled configuration nor a cancelled bind places anything, so the page is
        // still empty.
        answer(l, AppWidgetManager.ACTION_APPWIDGET_BIND, Activity.RESULT_CANCELED);
        assertEquals(0, l.getWorkspace().getScreenAt(0).getChildCount());

        item.performClick();
        answer(l, AppWidgetManager.ACTION_APPWIDGET_BIND, Activity.RESULT_OK);
        // Only bind OK followed by configure OK places the widget.
        answer(l, AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, Activity.RESULT_OK);
        View placed = l.getWorkspace().getScreenAt(0).getChildAt(0);
        assertTrue(placed instanceof LauncherAppWidgetHostView);
        assertEquals(Arrays.asList("null -100 4 0 0"), HomeFolderTest.favorites(l));

        // Home closes the widget list, and the Add menu; the home page is drawn at full size again.
        l.onNewIntent(new Intent(Intent.ACTION_MAIN));
        settle();
        assertFalse(((AddWidgetDialog) l.findViewById(R.id.add_widget_dialog)).isActive());
        // A non-negative opOver means the frame still draws the placed widget.
        assertTrue(Apps.opOver(Apps.frameOps(l), placed) >= 0);
        assertTrue(Apps.option(l, 7));
        settle();
        l.onNewIntent(new Intent(Intent.ACTION_MAIN));
        settle();
        // The scroll menu's factor must be exactly 0, with no tolerance, after Home.
        assertEquals(0, ((ScrollMenu) l.findViewById(R.id.scroll_menu)).getFactor(), 0);
        assertTrue(Apps.opOver(Apps.frameOps(l), placed) >= 0);
    }

    @Test
    public void widgetDraggedFromListLandsOnTheDrawnCellAndThenMovesToAFreeCell() {
        provider("com.example.clock", "Clock", null, true);
        Launcher l = Apps.start().get();
        Apps.chooseAdd(l, 0);
        settle();
        // The list lifts the home page by 65 px and zooms it to 0.75 about its centre.
        Workspace w = l.getWorkspace();
        // Cell centres are in unzoomed workspace coordinates and must be mapped through the zoom.
        // For example, with a 480 by 800 workspace, a centre at (200, 300) becomes (240 + (200 -
        // 240) * 0.75, 400 + (300 - 400) * 0.75 - 65) = (210, 260).
        PointF cell = HomeFolderTest.cellCenter(l, 1, 1);
        float cx = w.getWidth() / 2f;
        float cy = w.getHeight() / 2f;
        Apps.drag(l.getDragLayer(), ((AddWidgetDialog) l.findViewById(R.id.add_widget_dialog)).getChildAt(0),
                cx + (cell.x - cx) * 0.75f, cy + (cell.y - cy) * 0.75f - 65);
        View placed = w.getScreenAt(0).getChildAt(0);
        assertTrue(placed instanceof LauncherAppWidgetHostView);
        // The drop lands in cell (1, 1), the last two fields of the stored row.
        assertEquals(Arrays.asList("null -100 4 1 1"), HomeFolderTest.favorites(l));

        // Back closes the list, so the page is at full size again and the next drag can use the
        // cell centre directly.
        l.onBackPressed();
        settle();
        assertFalse(((AddWidgetDialog) l.findViewById(R.id.add_widget_dialog)).isActive());
        PointF to = HomeFolderTest.cellCenter(l, 3, 0);
        Apps.drag(l.getDragLayer(), placed, to.x, to.y);
        // The move to the free cell (3, 0) updates both the layout params and the stored row.
        assertEquals(3, ((CellLayout.LayoutParams) placed.getLayoutParams()).cellX);
        assertEquals(Arrays.asList("null -100 4 3 0"), HomeFolderTest.favorites(l));
    }
}
