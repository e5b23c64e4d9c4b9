/*
 * Installs five sample apps, starts the launcher and prints a text outline of what the started
 * screen holds: each home page, then the dock, then each menu page. The apps are installed before
 * Apps.start so that the launcher's app list includes them. The items helper turns each container
 * into a comma-separated line of names.
 */
package com.sec.android.app.twlauncher;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher under Robolectric with a few sample apps installed and prints what the
 * started screen holds. Not part of the test run: `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Each pair is a package name and the label the app is installed under.
        String[][] apps = {{"com.example.browser", "Browser"}, {"com.example.calendar", "Calendar"},
                {"com.example.camera", "Camera"}, {"com.example.clock", "Clock"}, {"com.example.mail", "Mail"}};
        for (String[] app : apps) {
            Apps.install(app[0], app[1]);
        }
        Launcher l = Apps.start().get();
        StringBuilder out = new StringBuilder("Launcher started\n");
        Workspace ws = l.getWorkspace();
        // getCurrentScreen is zero-based, so 1 is added to match the one-based page numbers
        // printed below.
        out.append("Home pages: ").append(ws.getScreenCount()).append(", current ").append(ws.getCurrentScreen() + 1).append('\n');
        for (int i = 0; i < ws.getScreenCount(); i++) {
            out.append("  page ").append(i + 1).append(": ").append(items(ws.getScreenAt(i))).append('\n');
        }
        out.append("Dock: ").append(items(l.getAppShortcutZone())).append('\n');
        MenuManager menu = l.getMenuManager();
        out.append("Menu pages: ").append(menu.getScreenCount()).append('\n');
        for (int i = 0; i < menu.getScreenCount(); i++) {
            // The cast requires each menu child below getScreenCount to be a ViewGroup that holds
            // one page's items.
            out.append("  page ").append(i + 1).append(": ").append(items((ViewGroup) menu.getChildAt(i))).append('\n');
        }
        System.out.print(out);
    }

    private static String items(ViewGroup group) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            // The apps button is matched by view id before its tag is looked at. ApplicationInfo
            // tags give the app title and other tags give their class's simple name. Untagged
            // children get null and are left out of the line.
            String name = v.getId() == samsung.tw4.nextgen.R.id.apps_button ? "[Apps button]"
                    : v.getTag() instanceof ApplicationInfo ? String.valueOf(((ApplicationInfo) v.getTag()).getTitle())
                    : v.getTag() != null ? v.getTag().getClass().getSimpleName() : null;
            if (name != null) {
                s.append(s.length() > 0 ? ", " : "").append(name);
            }
        }
        // A container with no named children prints "(empty)" rather than a blank.
        return s.length() > 0 ? s.toString() : "(empty)";
    }
}
