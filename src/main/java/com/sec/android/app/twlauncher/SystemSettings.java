/*
 * Preference screen built from the system_settings XML, with an options menu whose item ends the
 * process through Settings.restartLauncher.
 */
package com.sec.android.app.twlauncher;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;

import samsung.tw4.nextgen.R;

public class SystemSettings extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.system_settings);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "保存并重启");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Settings.restartLauncher();
        return true;
    }
}
