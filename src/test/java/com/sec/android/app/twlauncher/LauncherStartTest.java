/*
 * Starts the launcher with two installed apps and checks how its views are joined. The root
 * GLSurfaceViewGroup holds the DragLayer, which holds each main part directly, and the panel and
 * dialog views sit where both the activity and its LauncherManager find them. It also checks the
 * back-references the parts keep to the launcher and drag layer, the starting state of the
 * workspace and menu, and that the installed apps fill the menu's first page in title order.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import samsung.tw4.nextgen.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void startJoinsEveryPartToTheLauncher() {
        Apps.install("com.example.alpha", "Alpha");
        Apps.install("com.example.beta", "Beta");
        Launcher l = Apps.start().get();
        GLSurfaceViewGroup root = (GLSurfaceViewGroup) l.findViewById(R.id.launcher_root);
        DragLayer dragLayer = l.getDragLayer();
        // The DragLayer must be a direct child of the root, since each part below is then checked
        // as a direct child of it.
        assertSame(root, dragLayer.getParent());
        View[] parts = {l.getWorkspace(), l.getAppShortcutZone(), l.getMenuManager(), l.getLauncherManager(),
                l.getAddToWorkspaceBackground(), l.getQuickViewMainMenu()};
        for (View v : parts) {
            assertNotNull(v);
            assertSame(dragLayer, v.getParent());
        }
        assertSame(l.getAddToWorkspaceBackground(), l.findViewById(R.id.add_widget_dialog).getParent());
        assertSame(l.getAddToWorkspaceBackground(), l.findViewById(R.id.scroll_menu).getParent());
        // The activity's lookup must give the same view as the LauncherManager's, so the first
        // match for each id in the whole tree lies inside the panel.
        for (int id : new int[] {R.id.new_folder_view, R.id.new_page_view, R.id.new_folder_folder, R.id.new_page_folder}) {
            assertSame(l.getLauncherManager().findViewById(id), l.findViewById(id));
        }
        assertNotNull(l.getLauncherManager().getMakeFolderInfo());
        assertNotNull(l.getLauncherManager().getMakePageInfo());
        assertSame(l, l.getWorkspace().mLauncher);
        assertSame(l, l.getMenuManager().mLauncher);
        assertSame(dragLayer, l.getMenuManager().mDragger);
        assertTrue(l.getWorkspace().getScreenCount() > 0);
        assertEquals(View.VISIBLE, l.getWorkspace().getVisibility());
        assertTrue(!l.getMenuManager().isOpened());
        // The apps button sits three levels under the root.
        assertSame(root, l.findViewById(R.id.apps_button).getParent().getParent().getParent());
        // The installed apps are the menu's first page, as ApplicationInfos in title order.
        AppMenu page = (AppMenu) l.getMenuManager().getChildAt(0);
        assertEquals(2, page.getChildCount());
        assertEquals("Alpha", ((ApplicationInfo) page.getItemAt(0).getTag()).getTitle().toString());
        assertEquals("Beta", ((ApplicationInfo) page.getItemAt(1).getTag()).getTitle().toString());
    }
}
