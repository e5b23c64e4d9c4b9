/*
 * Shows the dock settings preference screen, filling the summaries of five gesture entries from
 * the "menumanager" preferences. A long press on a gesture row clears its stored value, and the
 * menu item restarts the launcher. Coming back to the screen relaunches it without animation so
 * the summaries are read again.
 */
package com.sec.android.app.twlauncher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

public class DockSettings extends PreferenceActivity  implements AdapterView.OnItemLongClickListener{
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.addPreferencesFromResource(samsung.tw4.nextgen.R.xml.dock_settings);
		getListView().setOnItemLongClickListener(this);
		setUpGestures();
	}

	private void setUpGestures() {
		SharedPreferences prefs = getSharedPreferences("menumanager", MODE_PRIVATE);
		
		// Reads keys gesture1 through gesture5; a missing value shows an empty summary.
		for (int i = 1; i < 6; ++i) {
			String key = "gesture"+i;
			findPreference(key).setSummary(prefs.getString(key, ""));
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, Menu.NONE, "保存并重启");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu selection restarts, since only one item is added.
		Settings.restartLauncher();
		return true;
	}
	
    @Override
    public void onRestart() {
    	super.onRestart();
    	Intent intent = getIntent();
    	overridePendingTransition(0, 0);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    	// Finishing and restarting with the same intent reruns onCreate, and the zero transitions
    	// hide the swap.
    	finish();
    	overridePendingTransition(0, 0);
    	startActivity(intent);
    }

	//when the item is long-pressed, if it is a gesture, it will be cleared
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions above 6 map to gesture keys, so position 7 gives gesture1 and position 11
		// gives gesture5; returning false leaves the long press unconsumed.
		if (position > 6) {
			SharedPreferences prefs = getSharedPreferences("menumanager", MODE_PRIVATE);
			String key = "gesture"+(position-6);			
			prefs.edit().remove(key).commit();			
			findPreference(key).setSummary("");
			return true;
		} else
			return false;
		}

}
