/*
 * Serves launcher images from the applied theme folder /sdcard/.TW4Themes/currentTheme, falling
 * back to bundled resources or null. init must run first: it stores the context used by every
 * getter and caches the theme name, where null means no theme. Icon lookups try a file named after
 * the component's class, then after its package. Bitmaps are passed through
 * Utilities.createBitmapThumbnail. get and getPrefIcon check for files whatever the theme state,
 * while the other getters return null or a resource when no theme is set.
 */
package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Random;

import samsung.tw4.nextgen.R;

public class ThemeManager {

	/**
	 * Null means no theme; it is only changed by init, so applying a theme takes effect after init
	 * runs again.
	 */
	private static String currentTheme;
	private static Context mContext;
	private static final Random random = new Random();

	public static void init(Context context) {
        // Reads the "theme" key that Theme.applyTheme writes, defaulting to "none".
        currentTheme = context.getSharedPreferences("samsung.tw4.nextgen_preferences", Context.MODE_PRIVATE).getString("theme", "none");
        if (currentTheme.equals("none"))currentTheme=null;
		mContext = context;
	}
	
	public static final Context getContext() {
		return mContext;
	}
	
	public static final Drawable getBackdrop(String string) {
		Drawable drawable;
		if (currentTheme == null) {
			// pick a random bundled drawable id
			int ic = R.drawable.tile_00 + random.nextInt(80);
			// The id is tile_00 plus 0 to 79, for example tile_00 + 5. These three ids are swapped
			// for mainmenu_icon_minidiary_bg.
			if (ic == R.drawable.mainmenu_icon_sd ||
				ic == R.drawable.mainmenu_icon_folder ||
				ic == R.drawable.mainmenu_icon_home) { ic = R.drawable.mainmenu_icon_minidiary_bg; }
			drawable = mContext.getResources().getDrawable(ic);
		} else {
			// Lookup order: tile_<string>.png, then a random tile0.png to tile15.png, then a
			// random bundled resource. So this method never returns null.
			String pname = "/sdcard/.TW4Themes/currentTheme/tile_" + string + ".png";
			File f = new File(pname);
			if (f.exists()) {
				drawable = Drawable.createFromPath(pname);
			} else {
				pname = "/sdcard/.TW4Themes/currentTheme/tile" + random.nextInt(16) + ".png";
				f = new File(pname);
				if (f.exists()) {
					drawable = Drawable.createFromPath(pname);
				} else {
					int ic = R.drawable.tile_00 + random.nextInt(80);
					if (ic == R.drawable.mainmenu_icon_sd ||
						ic == R.drawable.mainmenu_icon_folder ||
						ic == R.drawable.mainmenu_icon_home) { ic = R.drawable.mainmenu_icon_minidiary_bg; }
					drawable = mContext.getResources().getDrawable(ic);
				}
			}
		}
		return drawable;
	}
	
	public static final Drawable getDockIcon(String flattenedName) {
		
		Drawable drawable;
		if (currentTheme == null) {
			drawable = null;
		} else {
			ComponentName componentName = ComponentName .unflattenFromString(flattenedName);
			// Example: "com.example/com.example.Main" is tried first as dock_com.example.Main.png,
			// then dock_com.example.png.
			String pname = "/sdcard/.TW4Themes/currentTheme/dock_" + componentName.getClassName() + ".png";
			File f = new File(pname);
			if (f.exists()) {
				drawable = new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(pname, null), mContext));
			} else {
				pname = "/sdcard/.TW4Themes/currentTheme/dock_" + componentName.getPackageName() + ".png";
				f = new File(pname);
				if (f.exists()) {
					drawable = new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(pname, null), mContext));
				} else {
					drawable = null;
				}
			}
		}
		return drawable;
	}
	
	public static final Drawable getIcon(ComponentName componentName) {
		Drawable drawable;
		if (currentTheme == null) {
			drawable = null;
		} else {
			// Same class-then-package order as getDockIcon but without the dock_ prefix, for
			// example com.example.Main.png, then com.example.png.
			String pname = "/sdcard/.TW4Themes/currentTheme/" + componentName.getClassName() + ".png";
			File f = new File(pname);
			if (f.exists()) {
				drawable = new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(pname, null), mContext));
			} else {
				pname = "/sdcard/.TW4Themes/currentTheme/" + componentName.getPackageName() + ".png";
				f = new File(pname);
				if (f.exists()) {
					drawable = new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(pname, null), mContext));
				} else {
					drawable = null;
				}
			}
		}
		return drawable;
	}

	public static final Drawable getIcon(String flattenedName) {
		Drawable drawable;
		if (currentTheme == null) {
			drawable = null;
		} else {
			// Unflattens the "package/class" string, then follows the same lookup as
			// getIcon(ComponentName).
			ComponentName componentName = ComponentName.unflattenFromString(flattenedName);
			String pname = "/sdcard/.TW4Themes/currentTheme/" + componentName.getClassName() + ".png";
			File f = new File(pname);
			if (f.exists()) {
				drawable = new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(pname, null), mContext));
			} else {
				pname = "/sdcard/.TW4Themes/currentTheme/" + componentName.getPackageName() + ".png";
				f = new File(pname);
				if (f.exists()) {
					drawable = new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(pname, null), mContext));
				} else {
					drawable = null;
				}
			}
		}
		return drawable;
	}
	
	public static final Drawable getSpecial(final int which) { // 1 = apps button; 2 = home button
		Drawable drawable;
		if (currentTheme == null) {
			drawable = null;
		} else {
			String pname = "/sdcard/.TW4Themes/currentTheme/";
			switch (which) {
			case 1:
				pname += "dock_apps.png"; break;
			case 2:
				pname += "dock_home.png"; break;
			}
			File f = new File(pname);
			if (f.exists()) {
				drawable = new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath(), null), mContext));
			} else {
				drawable = null;
			}
		}
		return drawable;
	}
	
	/**
	 * Does not consult currentTheme, so any matching file in the folder overrides the resource.
	 * After a theme is set to "none", the folder is emptied and resources are used.
	 */
	public static final Drawable get(int resId) {
		
		
		// a path that never exists, so unknown ids fall back to the resource
		String pname = "/.a3_bc__defgh423a5a.87zta";
		// File names do not always follow the id. For example, ic_launcher_appwidget maps to
		// menu_preferences.png and ic_launcher_application to add_widget.png.
		switch (resId) {
		case R.drawable.ic_menu_save:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_save.png";
			break;
		case R.drawable.ic_menu_cancel:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_cancel.png";
			break;
		case R.drawable.ic_menu_edit:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_edit.png";
			break;
		case R.drawable.ic_menu_discard:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_discard.png";
			break;
		case R.drawable.ic_menu_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_settings.png";
			break;
		case R.drawable.ic_menu_share_via:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_share.png";
			break;
		case R.drawable.ic_menu_search:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_search.png";
			break;
		case R.drawable.ic_launcher_appwidget:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_preferences.png";
			break;
		case R.drawable.ic_menu_wallpaper:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_wallpaper.png";
			break;
		case R.drawable.ic_menu_add:
			pname = "/sdcard/.TW4Themes/currentTheme/menu_add.png";
			break;
		case R.drawable.ic_launcher_wallpaper:
			pname = "/sdcard/.TW4Themes/currentTheme/add_wallpaper.png";
			break;
		case R.drawable.ic_launcher_shortcut:
			pname = "/sdcard/.TW4Themes/currentTheme/add_shortcut.png";
			break;
		case R.drawable.ic_launcher_folder_open:
			pname = "/sdcard/.TW4Themes/currentTheme/folder_open.png";
			break;
		case R.drawable.mainmenu_icon_folder:
			pname = "/sdcard/.TW4Themes/currentTheme/folder_icon.png";
			break;
		case R.drawable.ic_launcher_add_folder:
			pname = "/sdcard/.TW4Themes/currentTheme/add_folder.png";
			break;
		case R.drawable.ic_launcher_application:
			pname = "/sdcard/.TW4Themes/currentTheme/add_widget.png";
			break;
		case R.drawable.app_running:
			pname = "/sdcard/.TW4Themes/currentTheme/app_running.png";
			break;
		}
		File f = new File(pname);
		if (f.exists()) {
			return new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath(), null), mContext));
		} else {
			return mContext.getResources().getDrawable(resId);
		}
	}
	
	/**
	 * Same override pattern as get, for the settings screen icons.
	 */
	public static final Drawable getPrefIcon(int which) {
		
		String pname = null;
		switch (which) {
		case R.drawable.workspace_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/workspace_settings.png";
			break;
		case R.drawable.appmenu_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/appmenu_settings.png";
			break;
		case R.drawable.dock_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/dock_settings.png";
			break;
		case R.drawable.badge_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/badge_settings.png";
			break;
		case R.drawable.system_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/system_settings.png";
			break;
		case R.drawable.theme_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/theme_settings.png";
			break;
		case R.drawable.backup_settings:
			pname = "/sdcard/.TW4Themes/currentTheme/backup_settings.png";
			break;
		}
		File f = new File(pname);
		if (f.exists()) {
			return new BitmapDrawable(mContext.getResources(), Utilities.createBitmapThumbnail(BitmapFactory.decodeFile(f.getAbsolutePath(), null), mContext));
		} else {
			return mContext.getResources().getDrawable(which);
		}
	}

	
	/**
	 * Only 0 is mapped, to dock.png. The image is loaded as-is, without the thumbnail step that
	 * icons go through.
	 */
	public static final Drawable getThemeDrawable(int which) {
		String pname = null;
		Drawable drawable;
		switch (which) {
			case 0: {
				pname = "/sdcard/.TW4Themes/currentTheme/dock.png";
				break;
			}
		}
		File f = new File(pname);
		if (f.exists()) {
			drawable = Drawable.createFromPath(pname);
		} else {
			drawable = null;
		}
		return drawable;
	}
	
	public static final Bitmap getThemeBitmap(int resId) { 
		Bitmap bitmap;
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		// inScaled false keeps the decoded bitmap at its file's pixel size instead of scaling it
		// to screen density.
		opts.inScaled = false;
		switch (resId) {
			case R.drawable.homescreen_menu_page_focus_large: {
				String pname = "/sdcard/.TW4Themes/currentTheme/pageIndicator.png";
				File f = new File(pname);
				if (f.exists()) {
					bitmap = BitmapFactory.decodeFile(pname, opts);
				} else {
					bitmap = null;
				}
				break;
			}
			default: bitmap = null;
		}
		return bitmap;
	}
}
