/*
 * Checks the settings activities started from the launcher's options menu. These are the main
 * Settings list with its donate entry, screen rows and icons, and the restart entries that end the
 * process. It also checks the dock's stored gesture rows, the app-menu and system preferences read
 * by LauncherConfig and GLSurfaceViewGroup, and Backup.copy. open builds and idles a
 * PreferenceActivity so its list is bound, tap clicks a row by adapter position, and
 * selectMenuItemKills checks the single options-menu item through ShadowProcess.
 */
package com.sec.android.app.twlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import samsung.tw4.nextgen.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static <T extends PreferenceActivity> T open(Class<T> c, Intent intent) {
        T a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // binds the preferences to the list
        return a;
    }

    /** A tap on the list row at position, as the user does it. */
    static void tap(PreferenceActivity a, int position) {
        ListView lv = a.getListView();
        // A null view is passed, so the click goes by position and the adapter's item id.
        lv.performItemClick(null, position, lv.getAdapter().getItemId(position));
    }

    /** The options menu's only item, selected; returns whether the process was ended. */
    static boolean selectMenuItemKills(Activity a) {
        // Kill records are cleared first, so a kill from an earlier step is not counted.
        ShadowProcess.clearKilledProcesses();
        RoboMenu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        a.onOptionsItemSelected(menu.getItem(0));
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void launcherMenuOpensSettingsWithScreensIconsVersionAndRestart() throws Exception {
        Launcher l = Apps.start().get();
        assertTrue(Apps.option(l, 6));
        Intent started = shadowOf(l).getNextStartedActivity();
        assertEquals(Settings.class.getName(), started.getComponent().getClassName());

        Settings s = open(Settings.class, started);
        // The donate title ends with the installed versionCode, read here the same way so the two
        // can be compared.
        int version = s.getPackageManager().getPackageInfo(s.getPackageName(), 0).versionCode;
        Preference donate = s.findPreference("donate");
        assertEquals(s.getString(R.string.pref_donate) + " -- version " + version, donate.getTitle().toString());
        assertEquals(Intent.ACTION_VIEW, donate.getIntent().getAction());

        ListView lv = s.getListView();
        // Nine rows: restart is at position 1, and positions 2 to 8 are the seven screens checked
        // below.
        assertEquals(9, lv.getAdapter().getCount());
        int[] icons = {R.drawable.workspace_settings, R.drawable.appmenu_settings, R.drawable.dock_settings,
                R.drawable.badge_settings, R.drawable.system_settings, R.drawable.theme_settings,
                R.drawable.backup_settings};
        // null marks screens whose tap starts no activity.
        Class<?>[] opens = {null, AppMenuSettings.class, DockSettings.class, null, SystemSettings.class,
                Theme.class, null};
        for (int i = 0; i < 7; i++) {
            Preference screen = (Preference) lv.getAdapter().getItem(2 + i);
            assertSame(s.findPreference("screen" + (i + 1)), screen);
            // Each row's view is built from the adapter so the source resource of its
            // pref_imageview drawable can be compared.
            ImageView icon = (ImageView) lv.getAdapter().getView(2 + i, null, lv).findViewById(R.id.pref_imageview);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            tap(s, 2 + i);
            Intent next = shadowOf(s).getNextStartedActivity();
            if (opens[i] == null) {
                assertNull(next);
            } else {
                assertEquals(opens[i].getName(), next.getComponent().getClassName());
                assertEquals(s.getPackageName(), next.getComponent().getPackageName());
            }
        }

        ShadowProcess.clearKilledProcesses();
        tap(s, 1); // "restart"
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(selectMenuItemKills(s));
        assertTrue(selectMenuItemKills(open(AppMenuSettings.class, null)));
        assertTrue(selectMenuItemKills(open(SystemSettings.class, null)));
        assertTrue(selectMenuItemKills(open(DockSettings.class, null)));
    }

    @Test
    public void dockShowsStoredGesturesAndLongPressClearsOnlyGestureRows() {
        SharedPreferences mm = RuntimeEnvironment.getApplication().getSharedPreferences("menumanager", 0);
        // commit writes synchronously, so DockSettings reads both gestures when it opens.
        mm.edit().putString("gesture1", "Camera").putString("gesture2", "Browser").commit();
        DockSettings d = open(DockSettings.class, null);
        ListView lv = d.getListView();
        // gesture2's row is at position 8; the long press at 6 hits a row that is not a gesture,
        // returns false and clears nothing.
        assertSame(d.findPreference("gesture2"), lv.getAdapter().getItem(8));
        assertEquals("Browser", d.findPreference("gesture2").getSummary());
        // An unset gesture shows an empty summary.
        assertEquals("", d.findPreference("gesture3").getSummary());

        AdapterView.OnItemLongClickListener press = lv.getOnItemLongClickListener();
        assertFalse(press.onItemLongClick(lv, null, 6, 6));
        // The long press on gesture2 clears its summary and its key in the menumanager
        // preferences, and gesture1 is left as it was.
        assertTrue(press.onItemLongClick(lv, null, 8, 8));
        assertEquals("", d.findPreference("gesture2").getSummary());
        assertFalse(mm.contains("gesture2"));
        assertEquals("Camera", mm.getString("gesture1", null));
        assertEquals("Camera", d.findPreference("gesture1").getSummary());
    }

    @Test
    public void appMenuAndSystemSettingsDriveTheLauncherOnlyAfterInit() throws Exception {
        AppMenuSettings a = open(AppMenuSettings.class, null);
        // The app-menu screen has two checkbox rows, and tapping each turns it on in the default
        // shared preferences.
        assertEquals(2, a.getPreferenceScreen().getPreferenceCount());
        tap(a, 0);
        tap(a, 1);
        assertTrue(((CheckBoxPreference) a.findPreference("pageIndicatorShowHide")).isChecked());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertTrue(prefs.getBoolean("pageIndicatorShowHide", false));
        assertTrue(prefs.getBoolean("pageIndicatorText", false));

        // With sContext cleared by reflection, getBoolean gives the default false even though the
        // preference is set, so starting the launcher has to set it again.
        Field context = LauncherConfig.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, null);
        assertFalse(LauncherConfig.getBoolean("pageIndicatorText", false));

        Launcher l = Apps.start().get();
        assertTrue(LauncherConfig.getBoolean("pageIndicatorText", false));
        // The started launcher's workspace has mHideIndicator set while these settings are on.
        assertNotNull(l.getWorkspace().mHideIndicator);

        // The system screen's seek bar sets the frame rate, in tens of frames per second.
        tap(open(SystemSettings.class, null), 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = (SeekBar) d.findViewById(R.id.seek_bar);
        // Progress 2 on the 0 to 5 bar is stored as 3, which is 30 frames per second. The delay of
        // 33 is 1000 / 30 in whole milliseconds.
        assertEquals(5, bar.getMax());
        bar.setProgress(2);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, prefs.getInt("frameRate", 0));
        Field delay = GLSurfaceViewGroup.class.getDeclaredField("mFrameDelay");
        delay.setAccessible(true);
        // A new launcher is started so its root's mFrameDelay reflects the stored frameRate.
        assertEquals(33, delay.get(Apps.start().get().findViewById(R.id.launcher_root)));
    }

    @Test
    public void backupCopyReplacesTargetAndFailsOnMissingSourceOrFolder() throws IOException {
        File from = tmp.newFile("a");
        File to = tmp.newFile("b");
        Files.write(from.toPath(), "theme".getBytes());
        // The target b already exists, created empty by tmp, and copy replaces its contents.
        Backup.copy(from.getPath(), to.getPath());
        assertEquals("theme", new String(Files.readAllBytes(to.toPath())));
        // Each pair must throw IOException: one has a source that does not exist, the other a
        // target under a folder that does not exist.
        String[][] bad = {{new File(tmp.getRoot(), "none").getPath(), to.getPath()},
                {from.getPath(), new File(tmp.getRoot(), "no/dir").getPath()}};
        for (String[] b : bad) {
            try {
                Backup.copy(b[0], b[1]);
                // Reached only if copy returned normally.
                fail();
            } catch (IOException expected) {
            }
        }
    }
}
