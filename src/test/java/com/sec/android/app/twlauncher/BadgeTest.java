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
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Issue 11: Gmail's unread count on the Gmail icons and the folders holding them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeTest {
    static final String ACCOUNT = "me@example.com";

    /** Stands in for Gmail's public provider: the labels of ACCOUNT, with unread in the inbox. */
    public static class GmailStandIn extends ContentProvider {
        static int unread;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!uri.getPathSegments().equals(java.util.Arrays.asList(ACCOUNT, "labels"))) {
                return null;
            }
            MatrixCursor c = new MatrixCursor(projection);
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
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(context, app, container, 0, x, 0);
        return app;
    }

    /** True when the view, drawn as the home page draws it into its texture, shows a red badge disc. */
    static boolean drawsBadge(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        int red = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                red += b.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return red > 20;
    }

    @Test
    public void unreadMailChangeBadgesGmailIconsAndTheirFolder() {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName gmail = Apps.install("com.google.android.gm", "Gmail");
        shadowOf(AccountManager.get(context)).addAccount(new Account(ACCOUNT, "com.google"));
        Robolectric.setupContentProvider(GmailStandIn.class, "com.google.android.gm");
        UserFolderInfo stored = Launcher.createUserFolderInfo(1);
        stored.setTitle("Mail");
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(context, stored, LauncherModel.CONTAINER_DESKTOP, 0, 0, 0);
        storeGmail(context, gmail, stored.id, 0);
        storeGmail(context, gmail, LauncherModel.CONTAINER_DESKTOP, 1);
        storeGmail(context, gmail, LauncherModel.CONTAINER_DOCK, 0);
        Launcher l = Apps.start().get();
        CellLayout page = l.getWorkspace().getScreenAt(0);
        View folder = page.getChildAt(0);
        View icon = page.getChildAt(1);
        Uri labels = Uri.parse("content://com.google.android.gm/" + ACCOUNT + "/labels");

        GmailStandIn.unread = 3;
        context.getContentResolver().notifyChange(labels, null);
        Apps.idle();
        assertEquals(3, ((ApplicationInfo) folder.getTag()).getBadgeCount());
        assertEquals(3, ((ApplicationInfo) icon.getTag()).getBadgeCount());
        assertEquals(3, l.mAllApps.get(0).getBadgeCount());
        assertEquals(3, ((ApplicationInfo) l.getAppShortcutZone().getChildAt(1).getTag()).getBadgeCount());
        assertTrue(drawsBadge(folder));
        assertTrue(drawsBadge(icon));

        GmailStandIn.unread = 0;
        context.getContentResolver().notifyChange(labels, null);
        Apps.idle();
        assertEquals(0, ((ApplicationInfo) folder.getTag()).getBadgeCount());
        assertFalse(drawsBadge(folder));
        assertFalse(drawsBadge(icon));
    }
}
