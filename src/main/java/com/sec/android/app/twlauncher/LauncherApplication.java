/*
 * Asks the Dalvik runtime for a minimum heap of 16 MiB before the base application's onCreate
 * runs.
 */
package com.sec.android.app.twlauncher;

import android.app.Application;

import dalvik.system.VMRuntime;

public class LauncherApplication extends Application {
    @Override
    public void onCreate() {
        VMRuntime.getRuntime().setMinimumHeapSize(16 * 1024 * 1024);
        super.onCreate();
    }
}
