/*
 * Reads back the frames the renderer records from the live launcher and checks where ops land in
 * window pixels. start() takes the private renderer out of the root view by reflection so each
 * test can call onSurfaceCreated and read getSceneGraph(). frame() lets animations run for a given
 * time before asking for a frame, and map() pushes a point in an op's coordinates through its
 * projection and transform into pixels. The tests cover the apps button and the page indicator,
 * the Add menu's slide, touch mapping and the widget list's scroll thumb, and a folder icon's zoom
 * under a hovering drag.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.opengl.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import samsung.tw4.nextgen.R;

/** Frames the GLSurfaceViewGroup builds from the started launcher's views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the menu's letter index sizes its cells by real font metrics
public class GLFrameTest {
    private Launcher mLauncher;
    private GLSurfaceViewGroup mRoot;
    private GLSurfaceViewGroup.MyRenderer mRenderer;

    @Before
    public void start() throws Exception {
        mLauncher = Apps.start().get();
        mRoot = (GLSurfaceViewGroup) mLauncher.findViewById(R.id.launcher_root);
        // The renderer is a private field with no getter, so renaming that field breaks every test
        // here.
        Field f = GLSurfaceViewGroup.class.getDeclaredField("mRenderer");
        f.setAccessible(true);
        mRenderer = (GLSurfaceViewGroup.MyRenderer) f.get(mRoot);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets ms pass, then asks for a frame and returns its ops. */
    private List<GLCanvas.Op> frame(int ms) {
        idle(ms);
        // Requested through the drag layer, then 20 ms of idling lets the posted frame run. The
        // ops are copied so the returned list stays fixed even if a later frame reuses mOps.
        GLSurfaceViewGroup.requestFrame(mLauncher.getDragLayer());
        idle(20);
        return new ArrayList<GLCanvas.Op>(mRenderer.getSceneGraph().mOps);
    }

    /** Window pixel of the point x,y of op's coordinates. */
    private float[] map(GLCanvas.Op op, float x, float y) {
        float[] m = new float[16];
        float[] p = new float[4];
        // Clip coordinates are projection × transform × (x, y, 0, 1).
        Matrix.multiplyMM(m, 0, op.projection, 0, op.transform, 0);
        Matrix.multiplyMV(p, 0, m, 0, new float[] {x, y, 0, 1}, 0);
        // Divide by w to get coordinates in -1..1, then scale to pixels with y flipped, because
        // device y grows upward and window y downward; for example, (0, 0) lands at the centre of
        // mRoot.
        return new float[] {(p[0] / p[3] + 1) / 2 * mRoot.getWidth(), (1 - p[1] / p[3]) / 2 * mRoot.getHeight()};
    }

    private static boolean near(float a, float b) {
        // A hundredth of a pixel absorbs float error from the matrix products.
        return Math.abs(a - b) < 0.01f;
    }

    private static List<GLCanvas.Op> resourceOps(List<GLCanvas.Op> ops, float width) {
        List<GLCanvas.Op> found = new ArrayList<GLCanvas.Op>();
        for (GLCanvas.Op op : ops) {
            // Matched by the op's own width before transform, compared exactly.
            if (op.surface instanceof GLCanvas.ResourceSurface && op.right - op.left == width) {
                found.add(op);
            }
        }
        return found;
    }

    @Test
    public void frameAfterSurfaceCreatedHoldsDockButtonAndPageIndicator() {
        GLSurfaceViewGroup.requestFrame(mLauncher.getDragLayer());
        idle(20);
        // Before onSurfaceCreated there is no scene graph, so a requested frame records nothing.
        assertNull(mRenderer.getSceneGraph());

        mRenderer.onSurfaceCreated(null, null);
        // 500 ms lets start-up animations settle before positions are compared.
        List<GLCanvas.Op> ops = frame(500);
        View apps = mLauncher.findViewById(R.id.apps_button);
        int[] at = new int[2];
        int[] root = new int[2];
        apps.getLocationOnScreen(at);
        mRoot.getLocationOnScreen(root);
        boolean drawn = false;
        for (GLCanvas.Op op : ops) {
            float[] tl = map(op, op.left, op.top);
            float[] br = map(op, op.right, op.bottom);
            // An op matches when both mapped corners equal the button's window rect, relative to
            // the root view, within 0.01 px.
            drawn |= op.surface != null && near(tl[0], at[0] - root[0]) && near(tl[1], at[1] - root[1])
                    && near(br[0], at[0] - root[0] + apps.getWidth()) && near(br[1], at[1] - root[1] + apps.getHeight());
        }
        assertTrue(drawn);

        // One icon per page, a slot (icon + 4 dp) apart.
        Workspace w = mLauncher.getWorkspace();
        // The 20-wide resource ops are the indicator icons, one per workspace page.
        List<GLCanvas.Op> icons = resourceOps(ops, 20);
        assertEquals(w.getScreenCount(), icons.size());
        // Slot width in pixels is 20 plus 4 dp scaled by density; at density 1.5 that is 20 + 6 =
        // 26.
        float slot = 20 + 4 * mLauncher.getResources().getDisplayMetrics().density;
        // (10, 10) is the centre of a 20-wide icon, so successive centres step one slot along x
        // and keep the same y.
        float[] first = map(icons.get(0), 10, 10);
        for (int i = 1; i < icons.size(); i++) {
            float[] c = map(icons.get(i), 10, 10);
            assertEquals(first[0] + i * slot, c[0], 0.01f);
            assertEquals(first[1], c[1], 0.01f);
        }

        // Held on the current page's icon, the row becomes a bar with a one-slot thumb.
        PageIndicator pi = w.getPageIndicator();
        // The press point is the first icon's mapped centre, truncated to int.
        pi.enterSeekBarMode((int) first[0], (int) first[1], false);
        ops = frame(300);
        assertTrue(pi.inSeekBarMode());
        // After 300 ms the icons are gone: there is no 20-wide op, one slot-wide thumb, and an op
        // as wide as all slots together forms the bar.
        assertEquals(0, resourceOps(ops, 20).size());
        assertEquals(1, resourceOps(ops, slot).size());
        boolean bar = false;
        for (GLCanvas.Op op : ops) {
            bar |= op.right - op.left == slot * w.getScreenCount();
        }
        assertTrue(bar);
    }

    @Test
    public void addMenuSlidesUpOverItsBandThenWidgetListDrawsScrollThumb() {
        // Six providers make the widget list longer than one page of four, so its scroll range
        // exceeds its width.
        for (int i = 0; i < 6; i++) {
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(mLauncher.getPackageName(), "W" + i);
            info.label = "W" + i;
            info.icon = R.drawable.apps_button;
            shadowOf(AppWidgetManager.getInstance(mLauncher)).addInstalledProvider(info);
        }
        mRenderer.onSurfaceCreated(null, null);
        mLauncher.onOptionsItemSelected(new RoboMenuItem(7));
        // Only 70 ms in, so the slide is part way, and the slide factor f must fall between 0.3
        // and 0.7.
        List<GLCanvas.Op> ops = frame(70);
        ScrollMenu menu = (ScrollMenu) mLauncher.findViewById(R.id.scroll_menu);
        GLCanvas.Op band = null;
        GLCanvas.Op titleBand = null;
        for (GLCanvas.Op op : ops) {
            // Untextured ops with zero red are the two black bands; the one at alpha 0.8 is the
            // background band and the other is the title band.
            if (op.surface == null && op.color[0] == 0) {
                if (op.color[3] == 0.8f) {
                    band = op;
                } else {
                    titleBand = op;
                }
            }
        }
        // The title's black band is 0.4 of the menu's alpha, which is its slide factor.
        float f = titleBand.color[3] / 0.4f;
        assertTrue(f > 0.3f && f < 0.7f);
        // The menu is drawn lowered by the unslid part of its height; for example, f = 0.5 with a
        // 400 px menu at top 300 draws it at 500.
        float drawnTop = menu.getTop() + (1 - f) * menu.getHeight();
        assertEquals(drawnTop, map(titleBand, 0, 0)[1], 0.01f);
        // The band's top sits f × menu height above the bottom of the add-to-workspace background.
        assertEquals(mLauncher.getAddToWorkspaceBackground().getHeight() - f * menu.getHeight(), band.top, 0.01f);

        // A touch on the drawn menu lands on the laid-out one.
        MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, Math.round(drawnTop) + 10, 0);
        // The event is mapped back into the laid-out menu: 10 px below the drawn top becomes 10 px
        // below menu.getTop(), with x unchanged. The tolerance of 1 covers the rounding of
        // drawnTop.
        assertTrue(mRoot.processTransformRefEvent(ev));
        assertEquals(menu.getTop() + 10, ev.getY(), 1);
        assertEquals(100, ev.getX(), 0);

        // Widgets: 6 items of 4 a page; the thumb is width * extent / range wide, 3 dp high.
        ((GLGridView) mLauncher.findViewById(R.id.scroll_menu_grid)).performItemClick(null, 0, 0);
        ops = frame(150);
        AddWidgetDialog dialog = (AddWidgetDialog) mLauncher.findViewById(R.id.add_widget_dialog);
        int range = dialog.computeHorizontalScrollRange();
        assertTrue(range > dialog.getWidth());
        GLCanvas.Op thumb = null;
        for (GLCanvas.Op op : ops) {
            // The thumb is the untextured op with red 1 and height 3.
            if (op.surface == null && op.color[0] == 1 && op.bottom - op.top == 3) {
                thumb = op;
            }
        }
        // Width × width / range, taking the dialog width as the extent; for example, width 480 and
        // range 960 give a 240 px thumb.
        assertEquals(dialog.getWidth() * (float) dialog.getWidth() / range, thumb.right - thumb.left, 0.01f);
        // The top is 3 for the thumb's height plus a 2 px gap above the dialog's bottom edge.
        assertEquals(dialog.getHeight() - 3 - 2, thumb.top, 0);
    }

    @Test
    public void folderIconZoomsAboutItsCentreWhileDragIsOverIt() {
        mRenderer.onSurfaceCreated(null, null);
        mLauncher.findViewById(R.id.apps_button).performClick();
        idle(500);
        mLauncher.onOptionsItemSelected(new RoboMenuItem(5));
        UserFolderItemView folder = (UserFolderItemView) mLauncher.findViewById(R.id.new_folder_folder);
        GLCanvas.Op before = iconOp(frame(500), folder);
        // onDragEnter with null arguments is enough to start the hover zoom; after 150 ms the zoom
        // is expected complete at 1.2.
        folder.onDragEnter(null, 0, 0, 0, 0, null);
        GLCanvas.Op zoomed = iconOp(frame(150), folder);

        float cx = folder.getWidth() / 2f;
        float cy = folder.getHeight() / 2f;
        float[] c0 = map(before, cx, cy);
        float[] c1 = map(zoomed, cx, cy);
        // The centre maps to the same pixel before and after, so the scaling is about the icon's
        // centre.
        assertEquals(c0[0], c1[0], 0.01f);
        assertEquals(c0[1], c1[1], 0.01f);
        float[] corner0 = map(before, 0, 0);
        float[] corner1 = map(zoomed, 0, 0);
        // A corner moves 1.2 times as far from the centre; a corner 40 px left of centre ends 48
        // px left.
        assertEquals(c0[0] + 1.2f * (corner0[0] - c0[0]), corner1[0], 0.01f);
        assertEquals(c0[1] + 1.2f * (corner0[1] - c0[1]), corner1[1], 0.01f);
        // While hovered, the icon is also tinted to red 0.8.
        assertEquals(0.8f, zoomed.color[0], 1e-4f);
    }

    private static GLCanvas.Op iconOp(List<GLCanvas.Op> ops, MenuItemView v) {
        for (GLCanvas.Op op : ops) {
            // Matched by identity with the view's icon surface. Throwing when no op draws it gives
            // a clear failure instead of a null dereference later.
            if (op.surface == v.mIconSurface) {
                return op;
            }
        }
        throw new AssertionError("icon not drawn");
    }
}
