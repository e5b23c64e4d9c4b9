/*
 * Checks that the unread count a content provider reports for the inbox label reaches every Gmail
 * item: the folder holding one, a home icon, a dock icon and the app menu entry. Each is checked
 * both as getBadgeCount() and as red pixels in a drawn frame. GmailStandIn answers the label query
 * from its static unread field, so the test sets that field and fires notifyChange on the labels
 * URI to simulate the count changing. storeGmail writes items into the database before the
 * launcher starts, and drawsBadge inspects the recorded frame ops afterwards.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import samsung.tw4.nextgen.R;

/** Gmail's unread count on the Gmail icons and the folders holding them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeTest {
    /**
     * Registered as the device account and also required as the first path segment of the
     * provider's URI, so the two must stay equal for a query to return rows.
     */
    static final String ACCOUNT = "me@example.com";

    /** Stands in for Gmail's public provider: the labels of ACCOUNT, with unread in the inbox. */
    public static class GmailStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test changes it
         * before each notifyChange, and the next query reads it.
         */
        static int unread;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI other than <account>/labels gets null, so a query for another account or
            // path sees no provider data.
            if (!uri.getPathSegments().equals(java.util.Arrays.asList(ACCOUNT, "labels"))) {
                return null;
            }
            // Columns follow whatever projection the caller passes, but the rows assume two
            // columns, label then count; MatrixCursor throws if the projection has a different
            // length.
            MatrixCursor c = new MatrixCursor(projection);
            // A second label with a fixed count of 5; the badge tracking only the inbox value (7,
            // 12, 0, never 12 or 17) shows that this row is not added in.
            c.addRow(new Object[] {"^f", 5});
            c.addRow(new Object[] {"^i", unread});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stores Gmail on the home screen in container at cell (x, 0). */
    static ApplicationInfo storeGmail(Context context, ComponentName gmail, long container, int x) {
        ApplicationInfo app = new ApplicationInfo();
        app.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(gmail);
        app.setTitle("Gmail");
        // Arguments after the container are screen 0, cellX x and cellY 0, matching the favorites
        // rows HomeModelTest reads back; the call sets app.id.
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(context, app, container, 0, x, 0);
        return app;
    }

    /** True when the frame draws a red badge disc inside v's place. */
    static boolean drawsBadge(List<GLCanvas.Op> ops, View v) {
        RectF place = Apps.placeOf(v);
        // Grow the view's rect by a pixel on each side so that float rounding in the drawn rect
        // cannot push a badge drawn flush with the edge outside it.
        place.inset(-1, -1);
        for (GLCanvas.Op op : ops) {
            // Only retained surfaces drawn within v's place are candidates; any other surface type
            // never counts.
            if (op.surface instanceof GLCanvas.RetainedSurface && place.contains(Apps.drawnRect(op, v))) {
                Bitmap b = ((GLCanvas.RetainedSurface) op.surface).getBitmap();
                int red = 0;
                for (int x = 0; x < b.getWidth(); x++) {
                    for (int y = 0; y < b.getHeight(); y++) {
                        // Counts exact Color.RED pixels over the whole surface bitmap, so blended
                        // edge pixels are not counted.
                        red += b.getPixel(x, y) == Color.RED ? 1 : 0;
                    }
                }
                // The threshold keeps a handful of stray pure-red pixels from passing as a badge
                // disc.
                if (red > 20) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void unreadMailAtTheStartAndItsChangesBadgeGmailIconsAndTheirFolder() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName gmail = Apps.install("com.google.android.gm", "Gmail");
        shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
        // Registered under the authority that the labels URI below also uses.
        Robolectric.setupContentProvider(GmailStandIn.class, "com.google.android.gm");
        UserFolderInfo stored = Launcher.createUserFolderInfo(1);
        stored.setTitle("Mail");
        // The folder is stored first so that it has an id before Gmail is stored with stored.id as
        // its container.
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(context, stored, LauncherModel.CONTAINER_DESKTOP, 0, 0, 0);
        storeGmail(context, gmail, stored.id, 0);
        storeGmail(context, gmail, LauncherModel.CONTAINER_DESKTOP, 1);
        storeGmail(context, gmail, LauncherModel.CONTAINER_DOCK, 0);
        // Set before the launcher starts, so the count must be picked up at load time and not only
        // on a change notification.
        GmailStandIn.unread = 7;
        Launcher l = Apps.start().get();
        CellLayout page = l.getWorkspace().getScreenAt(0);
        // The test relies on page 0's child order following the stored cells: the folder at (0,
        // 0), then Gmail at (1, 0).
        View folder = page.getChildAt(0);
        View icon = page.getChildAt(1);
        View dock = l.getAppShortcutZone().getChildAt(1);
        Uri labels = Uri.parse("content://com.google.android.gm/" + ACCOUNT + "/labels");

        // Mail unread at the start shows at once, on the home page, the dock and the menu.
        assertEquals(7, ((ApplicationInfo) folder.getTag()).getBadgeCount());
        assertEquals(7, ((ApplicationInfo) icon.getTag()).getBadgeCount());
        assertEquals(7, ((ApplicationInfo) dock.getTag()).getBadgeCount());
        assertEquals(7, l.mAllApps.get(0).getBadgeCount());
        List<GLCanvas.Op> ops = Apps.frameOps(l);
        assertTrue(drawsBadge(ops, folder) && drawsBadge(ops, icon) && drawsBadge(ops, dock));
        // The 500 ms idle lets the menu finish opening before its frame is read; the idle after
        // close likewise lets later frames show the home screen.
        l.findViewById(R.id.apps_button).performClick();
        Apps.idle(500);
        assertTrue(drawsBadge(Apps.frameOps(l), l.getMenuManager().findItemView(l.mAllApps.get(0))));
        l.getMenuManager().close();
        Apps.idle(500);

        GmailStandIn.unread = 12;
        // The test expects the new count only after this notification and an idle; the provider is
        // re-queried then.
        context.getContentResolver().notifyChange(labels, null);
        Apps.idle();
        assertEquals(12, ((ApplicationInfo) folder.getTag()).getBadgeCount());
        assertEquals(12, ((ApplicationInfo) icon.getTag()).getBadgeCount());
        assertEquals(12, l.mAllApps.get(0).getBadgeCount());
        assertEquals(12, ((ApplicationInfo) dock.getTag()).getBadgeCount());

        // An app installed reloads the menu; its new Gmail keeps the count.
        Apps.install("com.n", "November");
        // The broadcast makes the launcher rebuild its menu list; the checks below expect the
        // rebuilt Gmail entry to carry 12 rather than start from zero.
        l.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.n")));
        Apps.idle(10);
        l.findViewById(R.id.apps_button).performClick();
        Apps.idle(500);
        assertEquals(12, l.mAllApps.get(0).getBadgeCount());
        ops = Apps.frameOps(l);
        assertTrue(drawsBadge(ops, l.getMenuManager().findItemView(l.mAllApps.get(0))));
        // The newly installed app is expected at the end of mAllApps.
        ApplicationInfo added = l.mAllApps.get(l.mAllApps.size() - 1);
        assertEquals("November", added.getTitle());
        // Child 1 of the menu item view is its label; more than 20 white pixels over it shows the
        // new app's title was drawn.
        View name = ((MenuItemView) l.getMenuManager().findItemView(added)).getChildAt(1);
        assertTrue(Apps.whitePixels(ops.get(Apps.opOver(ops, name))) > 20);
        l.getMenuManager().close();
        Apps.idle(500);

        GmailStandIn.unread = 0;
        context.getContentResolver().notifyChange(labels, null);
        Apps.idle();
        // At zero no red disc is drawn anywhere, so a zero count hides the badge instead of
        // showing a number.
        assertEquals(0, ((ApplicationInfo) folder.getTag()).getBadgeCount());
        ops = Apps.frameOps(l);
        assertFalse(drawsBadge(ops, folder) || drawsBadge(ops, icon) || drawsBadge(ops, dock));
    }
}
