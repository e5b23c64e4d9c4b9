/*
 * Passes every change notification, delivered through the given Handler, straight to the
 * launcher's onGmailChanged; selfChange is ignored.
 */
package com.sec.android.app.twlauncher;

import android.database.ContentObserver;
import android.os.Handler;

public class GmailObserver extends ContentObserver {
    private Launcher mLauncher;

	public GmailObserver(Launcher launcher,Handler handler) {
		super(handler);
		mLauncher = launcher;
	}

	@Override
	public void onChange(boolean selfChange)
	  {
	    mLauncher.onGmailChanged();
	  }
}
