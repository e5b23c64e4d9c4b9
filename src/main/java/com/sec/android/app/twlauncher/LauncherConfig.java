/*
 * Reads launcher options from the default shared preferences of the context passed to init, which
 * keeps only its application context. Until init runs, getBoolean and getInt return the caller's
 * default without touching preferences.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Launcher options from the default shared preferences. Read from static initializers too, so
 * before init every option has its default.
 */
class LauncherConfig {
    private static Context sContext;

    static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static boolean getBoolean(String key, boolean def) {
        if (sContext == null) {
            return def;
        }
        return PreferenceManager.getDefaultSharedPreferences(sContext).getBoolean(key, def);
    }

    static int getInt(String key, int def) {
        if (sContext == null) {
            return def;
        }
        return PreferenceManager.getDefaultSharedPreferences(sContext).getInt(key, def);
    }
}
