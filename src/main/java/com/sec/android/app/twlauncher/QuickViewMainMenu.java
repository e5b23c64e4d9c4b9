/*
 * Gives the app menu's overview screen its own view type; the constructor only passes the layout's
 * context and attributes on to QuickView.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The overview screen of the app menu. The layout starts it hidden; QuickView.isOpened reports it
 * closed until it is made visible.
 */
public class QuickViewMainMenu extends QuickView {
    public QuickViewMainMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
