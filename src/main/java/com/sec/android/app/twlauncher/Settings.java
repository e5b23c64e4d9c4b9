/*
 * Top-level preference screen for the launcher. onCreate loads the preference XML and points the
 * donate entry at an external web page. It also appends the installed versionCode to that entry's
 * title, makes this class the restart entry's click listener, and gives seven sub-screen entries
 * themed icons. The restart preference and the options-menu item both end in restartLauncher,
 * which ends the app's own process.
 */
package com.sec.android.app.twlauncher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import samsung.tw4.nextgen.R;

public class Settings extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    /**
     * This is this app's own package name, used to read the installed versionCode for the donate
     * entry's title.
     */
    public static final String packageName = "samsung.tw4.nextgen";
    public static final String backupDir = "/sdcard/.TW4Themes/backup/";
    public static final String themeDir = "/sdcard/.TW4Themes/";
    public static final String currentThemeDir = themeDir+"currentTheme/";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "保存并重启");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item id arrives here and gets the same restart. The menu holds a single item.
        restartLauncher();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        Preference p = findPreference("donate");
        p.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=YOUR_BUTTON_ID")));
        try {
            // If the package lookup fails, the exception is swallowed and the title keeps its
            // plain text.
            p.setTitle(p.getTitle() +" -- version " + getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {}
        Preference restartPref = findPreference("restart");
        restartPref.setOnPreferenceClickListener(this);
        ((IconPreferenceScreen)findPreference("screen1")).setIcon(ThemeManager.getPrefIcon(R.drawable.workspace_settings));
        ((IconPreferenceScreen)findPreference("screen2")).setIcon(ThemeManager.getPrefIcon(R.drawable.appmenu_settings));
        ((IconPreferenceScreen)findPreference("screen3")).setIcon(ThemeManager.getPrefIcon(R.drawable.dock_settings));
        ((IconPreferenceScreen)findPreference("screen4")).setIcon(ThemeManager.getPrefIcon(R.drawable.badge_settings));
        ((IconPreferenceScreen)findPreference("screen5")).setIcon(ThemeManager.getPrefIcon(R.drawable.system_settings));
        ((IconPreferenceScreen)findPreference("screen6")).setIcon(ThemeManager.getPrefIcon(R.drawable.theme_settings));
        ((IconPreferenceScreen)findPreference("screen7")).setIcon(ThemeManager.getPrefIcon(R.drawable.backup_settings));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled after the process kill has been requested.
        restartLauncher();
        return true;
    }

    /**
     * Kills the calling app's own process straight away, with no save step of its own here.
     * Starting the launcher again is left to the system.
     */
    public static final void restartLauncher() {
        Process.killProcess(Process.myPid());
    }
}
