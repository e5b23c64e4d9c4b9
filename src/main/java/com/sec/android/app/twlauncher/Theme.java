/*
 * Lets the user install theme zips and apply one to the launcher's theme folder. Installing moves
 * a chosen /sdcard zip into /sdcard/.TW4Themes. Applying runs a chain: the apply dialog fills
 * dialogThemeNames, dialogThemeFiles and selectedIndex, then calls applyThemeSafe. That may ask
 * whether to overwrite or merge and sets removeExisting, then calls applyThemeThreaded. It in turn
 * calls applyTheme on a worker thread. applyTheme records the theme name, unzips the archive into
 * currentTheme, and imports any bundled preferences.xml into the launcher's shared preferences.
 */
package com.sec.android.app.twlauncher;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import samsung.tw4.nextgen.R;

public class Theme extends PreferenceActivity {

	/**
	 * Row picked in whichever dialog is open. In the apply dialog row 0 is "none", so applyTheme
	 * reads it against the names array but subtracts one for the file array.
	 */
	private int selectedIndex;
	/**
	 * Set together with dialogThemeFiles by the Apply button just before applyThemeSafe, so the
	 * worker thread reads the arrays of the dialog that was confirmed.
	 */
	public String[] dialogThemeNames;
	public File[] dialogThemeFiles;

	/**
	 * Set only by the overwrite/merge prompt. When the theme folder is empty no prompt appears and
	 * the previous value (false at first) is used.
	 */
	public boolean removeExisting;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.theme_settings);
        setupThemes();
	}
	
	private void setupThemes() {

		// Created up front so applyThemeSafe finds the folder in place even before any theme was
		// applied.
		File themdir = new File("/sdcard/.TW4Themes/currentTheme/");
		themdir.mkdirs();
		final Preference curTheme = this.findPreference("currentTheme");
		// Shows the stored theme name, or "none" if nothing was ever applied.
		String currentTheme = PreferenceManager.getDefaultSharedPreferences(this).getString("theme", "none");
		curTheme.setSummary(currentTheme);
		Preference installTheme = findPreference("installTheme");
		installTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference p) {
				File f = new File("/sdcard");
				// Only direct children of /sdcard whose names end in ".zip" are offered. listFiles
				// returns null when the folder can't be read, which the check below handles like
				// an empty list.
				final File[] themes = f.listFiles(new FilenameFilter() {
					public boolean accept(File pathname, String filename) {
						return filename.endsWith(".zip");
					}
				});
				// A .nomedia file tells the Android media scanner to skip the folder. A failure to
				// create it is ignored.
				File f1 = new File("/sdcard/.TW4Themes/.nomedia");
		        try {
					f1.createNewFile();
				} catch (IOException e) {
				}
				if (themes == null || themes.length == 0) {					
					Toast.makeText(Theme.this, "未发现主题于 /sdcard/ !", Toast.LENGTH_LONG).show(); 
				} else {
					final String[] themeNames = new String[themes.length];
					for (int i = 0; i < themes.length; i++) {
						themeNames[i] = themes[i].getName();
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(Theme.this);
					// Reset so that pressing Install without tapping a row does nothing.
					selectedIndex = -1;
					builder.setSingleChoiceItems(themeNames, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							selectedIndex = which;
						}
					});
					builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (selectedIndex < 0) return;
							try {
								// Moves the zip into .TW4Themes under the same name. If the copy
								// throws, the delete is skipped and the original stays on /sdcard.
								Backup.copy(themes[selectedIndex].getAbsolutePath(), "/sdcard/.TW4Themes/" + themeNames[selectedIndex]);
								themes[selectedIndex].delete();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					});
					builder.show();
				}
				
				return true;
			}
		});
		final Preference chooseTheme = findPreference("applyTheme");
		chooseTheme.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference p) {
				File f = new File("/sdcard/.TW4Themes/");
				if (!f.exists()) {
					Toast.makeText(Theme.this, "未找到主题!", Toast.LENGTH_LONG).show(); 
				} else {
					final File[] installedThemes = f.listFiles(new FilenameFilter() 
					{
						public boolean accept(File file, String filename)
						{		
							return filename.endsWith(".zip");
						}
					});
					if (installedThemes == null || installedThemes.length == 0) {					
						Toast.makeText(Theme.this, "无安装主题!", Toast.LENGTH_LONG).show(); 
					} else {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(Theme.this);
						builder.setTitle("pick a theme");
						// One slot longer than the file list, with "none" first. Example: files
						// a.zip and b.zip give names none, a.zip, b.zip; if the stored theme is
						// b.zip, index becomes 2.
						final String[] themeNames = new String[installedThemes.length + 1];
						themeNames[0] = "none";
						String currentTheme = PreferenceManager.getDefaultSharedPreferences(Theme.this).getString("theme", "none");
						int index = 0;
						for (int i = 0; i < installedThemes.length; i++) {
							themeNames[i + 1] = installedThemes[i].getName();
							if (themeNames[i + 1].equals(currentTheme)) {
								index = i + 1;
							}
						}
						// Preselects the current theme so pressing Apply without tapping reapplies
						// it.
						selectedIndex = index;
						builder.setSingleChoiceItems(themeNames, index, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The summary changes as soon as a row is tapped, before Apply is
								// pressed.
								curTheme.setSummary(themeNames[which]);
								selectedIndex = which;
							}
						});
						builder.setPositiveButton("Apply", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialogThemeFiles = installedThemes;
								dialogThemeNames = themeNames;
								applyThemeSafe();
							}
						});
						builder.show();
					}
				}
				return true;
			}
		});
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1. onOptionsItemSelected does not check the id, so any item restarts the
		// launcher.
		menu.add(0, 1, 0, "保存并重启");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Settings.restartLauncher();
        return true;
	}		
	
	public final void applyThemeSafe() {
		File themeDir = new File("/sdcard/.TW4Themes/currentTheme/");
	
		// A non-empty folder triggers the prompt. Both buttons lead to applyThemeThreaded and
		// differ only in removeExisting.
		if (themeDir.list().length > 0) {
			new AlertDialog.Builder(this)
			.setTitle("注意")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("覆盖现有的主题，或合并到一起？")
			.setPositiveButton("覆盖", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					removeExisting = true;
					applyThemeThreaded();
				}
			})
			.setNeutralButton("合并", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {
					removeExisting = false;
					applyThemeThreaded();
				}
			}).show();
		} else {
			applyThemeThreaded();
		}		
	}
	
	public final void applyThemeThreaded() {
		// Shown on the UI thread after the worker starts; the worker dismisses it once applyTheme
		// returns.
		final ProgressDialog pg = new ProgressDialog(this);
		new Thread() {
			@Override
			public void run() {
				// Only files directly in the folder go. File.delete fails on a non-empty
				// directory, so subfolders that still hold files remain.
				if (removeExisting) {
					File themeDir = new File("/sdcard/.TW4Themes/currentTheme/");
					// the filter deletes every file it visits
					themeDir.listFiles(new FileFilter() 
					{
						public boolean accept(File f)
						{
							f.delete();
							return false;
						}
					});
				}
				applyTheme(dialogThemeNames, dialogThemeFiles);
				pg.dismiss();
			}
		}.start();
		pg.show();	
	}
	
	public final void applyTheme(String[] themeNameList, File[] themeFiles) {
		// The name is stored before extraction, so it stays recorded even if the zip can't be
		// opened or read.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
		.putString("theme", themeNameList[selectedIndex]).commit();
		// "none" only empties the folder; ThemeManager.init later turns the stored "none" into no
		// theme.
		if (themeNameList[selectedIndex].equals("none")) {
			File f = new File("/sdcard/.TW4Themes/currentTheme/");
			f.mkdirs();
			f.listFiles(new FileFilter() 
			{
				public boolean accept(File f)
				{
					f.delete();
					return false;
				}
			});
		}
		else
		{
			ZipInputStream zis;
			try {
				// index 0 is "none", so the file list is shifted by one
				zis = new ZipInputStream(new FileInputStream(themeFiles[selectedIndex - 1]));
			} catch (FileNotFoundException e1) {
				return;
			}
			byte[] buffer = new byte[1024];
			ZipEntry ze;
			try {
				while ((ze = zis.getNextEntry()) != null)
				{
					// Entry names are resolved under the theme folder. A name like "../x.png"
					// canonicalizes outside it and is skipped.
					File f = new File("/sdcard/.TW4Themes/currentTheme/", ze.getName());
					// skip entries that would end up outside the theme directory
					if (!f.getCanonicalPath().startsWith(new File("/sdcard/.TW4Themes/currentTheme/").getCanonicalPath() + File.separator)) {
						zis.closeEntry();
						continue;
					}
					// File entries are copied in 1024-byte chunks. If the parent folder of a file
					// is missing, FileOutputStream throws and the outer catch ends extraction,
					// keeping entries already written.
					if (!ze.isDirectory()) {
						FileOutputStream fos = new FileOutputStream(f);
						try {
							int i;
							while ((i = zis.read(buffer)) > 0) {
								fos.write(buffer, 0, i);
							}
						} finally {
							// Closing in finally releases the output file even when a read fails
							// mid-entry.
							fos.close();
						}
					}
					else {
						f.mkdir();
					}
					zis.closeEntry();
				}
			} catch (IOException e) {
			}
			try {
				zis.close();
			} catch (IOException e) {
			}

			// A theme may bundle launcher settings as preferences.xml.
			File f = new File("/sdcard/.TW4Themes/currentTheme/preferences.xml");
			if (f.exists()) {
				boolean c = true;
				try {
					// Tries the app's shared_prefs path first, then the /dbdata path. c turns
					// false only when both copies throw.
					Backup.copy(f.getAbsolutePath(), "/data/data/samsung.tw4.nextgen/shared_prefs/preferences.xml");
				} catch (IOException e) {
					try {
						Backup.copy(f.getAbsolutePath(), "/dbdata/databases/samsung.tw4.nextgen/preferences.xml");
					} catch (IOException e1) {
						c = false;
					}
				}
				if (c) {
					// Reads the copied "preferences" file and copies its Integer, Boolean and
					// String values into samsung.tw4.nextgen_preferences. Other types such as Long
					// or Float are skipped, and keys absent from the theme keep their old values.
					Map<String, ?> oldpref = getSharedPreferences("preferences", Context.MODE_PRIVATE).getAll();
					SharedPreferences newpref = getSharedPreferences("samsung.tw4.nextgen_preferences", Context.MODE_PRIVATE);
					SharedPreferences.Editor ped = newpref.edit();

		            for (Map.Entry<String, ?> entry : oldpref.entrySet()) {
		                Object v = entry.getValue();
		                if (v instanceof Integer) ped.putInt(entry.getKey(), (Integer) v);
		                else if (v instanceof Boolean) ped.putBoolean(entry.getKey(), (Boolean) v);
		                else if (v instanceof String) ped.putString(entry.getKey(), (String) v);
		            }
		            
		            ped.commit();
				}
			}

		}
	}
}
