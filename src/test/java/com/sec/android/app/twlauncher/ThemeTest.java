/*
 * Tests the Theme settings screen against real files. Zips of icon PNGs are written under /sdcard,
 * installed into .TW4Themes and unpacked into its currentTheme folder through the screen's
 * dialogs. Before each test, sdcard() makes a fresh /sdcard, putting any host /sdcard aside, and
 * cleanUp() deletes it and restores the old one afterwards. Dialogs are driven by pick and press,
 * which idle the main looper. Applying runs off the main thread, so awaitApplied polls its
 * progress dialog before files, the stored preference, ThemeManager's icon and the pixels the menu
 * draws are checked.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import samsung.tw4.nextgen.R;

/**
 * Theme works on the fixed /sdcard paths; under Robolectric that is /sdcard of the host, made here
 * for each test and removed again (a /sdcard that was there is kept aside meanwhile).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {
    private static final File SD = new File("/sdcard");
    private static final File THEMES = new File(SD, ".TW4Themes");
    private static final File CURRENT = new File(THEMES, "currentTheme");
    /**
     * Holds a host /sdcard during a test. sdcard() refuses to run if this already exists, so a run
     * that stopped before cleanUp cannot overwrite a /sdcard kept here earlier.
     */
    private static final File ASIDE = new File("/sdcard.aside");
    /**
     * Icons are blue with one red pixel, so reading that pixel tells the test PNG from any other
     * icon.
     */
    private static final int BLUE = 0xFF2040C0, RED = 0xFFFF0000;

    @Before
    public void sdcard() {
        assertFalse("a /sdcard left aside", ASIDE.exists());
        if (SD.exists()) assertTrue(SD.renameTo(ASIDE));
        // mkdir returns false when the host does not allow creating /sdcard, which stops the test
        // here with this message.
        assertTrue("/sdcard must be writable", SD.mkdir());
    }

    @After
    public void cleanUp() {
        delete(SD);
        // The rename only happens when a /sdcard was put aside; otherwise ASIDE does not exist and
        // nothing is restored.
        ASIDE.renameTo(SD);
    }

    /**
     * Deletes depth first, because File.delete removes a folder only when it is empty; listFiles
     * gives null for a plain file, which ends the recursion.
     */
    private static void delete(File f) {
        File[] in = f.listFiles();
        if (in != null) for (File c : in) delete(c);
        f.delete();
    }

    /** A PNG of the launcher icon size, blue with a red pixel at (1, 2). */
    private static byte[] png() {
        // Sized to the platform's app icon dimension, the same value the first test compares the
        // loaded icon's width against.
        int size = (int) RuntimeEnvironment.getApplication().getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(BLUE);
        b.setPixel(1, 2, RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Every entry gets the same PNG bytes. Entry names are written as given, so a path such as
     * ../evil.png goes into the zip unchanged.
     */
    private static void zip(File f, String... entries) throws IOException {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (String e : entries) {
                z.putNextEntry(new ZipEntry(e));
                z.write(png());
                z.closeEntry();
            }
        }
    }

    /** Taps the Theme row, picks the named item in its dialog and presses the positive button. */
    private static void pick(Theme t, int row, String item) {
        SettingsTest.tap(t, row);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = d.getListView().getAdapter();
        int i = 0;
        while (!item.equals(items.getItem(i).toString())) i++;
        shadowOf(d).clickOnItem(i);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling runs whatever the click posted, such as a follow-up dialog, before the caller
        // reads the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the apply thread: its progress dialog goes once the theme is unpacked. */
    private static void awaitApplied() throws InterruptedException {
        Dialog pg = ShadowDialog.getLatestDialog();
        assertTrue(pg instanceof ProgressDialog);
        // Polls at most 1000 times at 10 ms, about ten seconds, idling the main looper each round
        // so work the apply thread hands to it can run.
        for (int i = 0; pg.isShowing() && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(pg.isShowing());
    }

    private static void assertThemedIcon(BitmapDrawable d, int size) {
        Bitmap b = d.getBitmap();
        assertEquals(size, b.getWidth());
        // (1, 2) must be the red pixel and (3, 3) blue, so the bitmap holds the test PNG's pixels
        // in place.
        assertEquals(RED, b.getPixel(1, 2));
        assertEquals(BLUE, b.getPixel(3, 3));
    }

    @Test
    public void installedZipThemeGivesItsAppIconToTheMenuAndNoneEmptiesIt() throws Exception {
        ComponentName cam = Apps.install("com.example.cam", "Cam");
        zip(new File(SD, "cam.zip"), "com.example.cam.png");
        Theme t = SettingsTest.open(Theme.class, null);

        // Row 1 is Install: picking a zip moves it from /sdcard into .TW4Themes.
        pick(t, 1, "cam.zip");
        assertFalse(new File(SD, "cam.zip").exists());
        assertTrue(new File(THEMES, "cam.zip").exists());

        // Row 2 is Apply. Here no merge-or-overwrite dialog is answered before waiting, unlike the
        // later applies.
        pick(t, 2, "cam.zip");
        awaitApplied();
        assertEquals("cam.zip", t.findPreference("currentTheme").getSummary());
        assertTrue(new File(CURRENT, "com.example.cam.png").exists());

        // The icon is checked after a fresh start, as its absence is at the end of the test.
        Launcher l = Apps.start().get();
        int size = (int) l.getResources().getDimension(android.R.dimen.app_icon_size);
        assertThemedIcon((BitmapDrawable) ThemeManager.getIcon(cam), size);
        ApplicationInfo app = null;
        // Finds the app's entry in the launcher's list by component, so the menu's view for it can
        // be looked up.
        for (ApplicationInfo a : l.mAllApps) if (cam.equals(a.getComponent())) app = a;
        // The open menu draws the theme's icon (its red pixel at (1, 2)) for the app.
        l.findViewById(R.id.apps_button).performClick();
        List<GLCanvas.Op> ops = Apps.frameOps(l);
        ImageView icon = ((MenuItemView) l.getMenuManager().findItemView(app)).getIconView();
        // opOver gives the index of the frame op that draws over the icon view. Its retained
        // bitmap is read at the view's padding plus the test offsets, so (1, 2) must come out red
        // and (3, 3) blue.
        Bitmap drawn = ((GLCanvas.RetainedSurface) ops.get(Apps.opOver(ops, icon)).surface).getBitmap();
        assertEquals(RED, drawn.getPixel(icon.getPaddingLeft() + 1, icon.getPaddingTop() + 2));
        assertEquals(BLUE, drawn.getPixel(icon.getPaddingLeft() + 3, icon.getPaddingTop() + 3));

        // Install with no zip chosen installs none, though Apply chose index 1 before.
        zip(new File(SD, "cam.zip"), "com.example.cam.png");
        SettingsTest.tap(t, 1);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(SD, "cam.zip").exists());
        // Apply with no tap applies the theme that its dialog shows checked, the current one.
        SettingsTest.tap(t, 2);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL); // merge
        awaitApplied();
        // The stored "theme" preference names the applied zip.
        assertEquals("cam.zip", PreferenceManager.getDefaultSharedPreferences(t).getString("theme", null));

        pick(t, 2, "none");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL); // merge
        awaitApplied();
        // Even with merge chosen, applying "none" leaves currentTheme empty.
        assertEquals(0, CURRENT.list().length);
        assertEquals("none", PreferenceManager.getDefaultSharedPreferences(t).getString("theme", null));
        // After a restart ThemeManager has no icon for the app.
        Apps.start();
        assertNull(ThemeManager.getIcon(cam));
    }

    @Test
    public void applyMergesOrOverwritesAndKeepsEntriesInsideTheThemeFolder() throws Exception {
        Theme t = SettingsTest.open(Theme.class, null);
        SettingsTest.tap(t, 1);
        // With no zip on /sdcard, Install only shows a toast. With no theme installed, Apply does
        // the same with its own toast.
        assertEquals("未发现主题于 /sdcard/ !", ShadowToast.getTextOfLatestToast());
        SettingsTest.tap(t, 2);
        assertEquals("无安装主题!", ShadowToast.getTextOfLatestToast());
        // With /sdcard gone, Install gives the same toast rather than failing.
        delete(SD); // storage unmounted
        SettingsTest.tap(t, 1);
        assertEquals("未发现主题于 /sdcard/ !", ShadowToast.getTextOfLatestToast());
        // mkdirs recreates /sdcard and .TW4Themes along with currentTheme.
        assertTrue(CURRENT.mkdirs()); // mounted again

        zip(new File(THEMES, "a.zip"), "a.png", "../evil.png");
        zip(new File(THEMES, "b.zip"), "b.png");
        pick(t, 2, "a.zip");
        awaitApplied();
        // Only a.png is unpacked; the ../ entry leaves no file in currentTheme or in its parent
        // folder.
        assertArrayEquals(new String[] {"a.png"}, CURRENT.list());
        assertFalse(new File(THEMES, "evil.png").exists());

        pick(t, 2, "b.zip");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL); // merge
        awaitApplied();
        // Merge keeps a.png from before and adds b.png. The listing's order is not fixed, hence
        // the sort.
        String[] both = CURRENT.list();
        Arrays.sort(both);
        assertArrayEquals(new String[] {"a.png", "b.png"}, both);

        pick(t, 2, "a.zip");
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE); // overwrite
        awaitApplied();
        // Overwrite leaves only the entries of the zip just applied.
        assertArrayEquals(new String[] {"a.png"}, CURRENT.list());

        // The screen must also pass SettingsTest's menu-item check.
        assertTrue(SettingsTest.selectMenuItemKills(t));
    }
}
