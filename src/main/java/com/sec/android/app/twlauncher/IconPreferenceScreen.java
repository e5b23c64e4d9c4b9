/*
 * A preference row inflated from preference_icon whose image view shows a drawable given through
 * setIcon. The drawable is only stored, and it appears when the row is next bound.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import samsung.tw4.nextgen.R;

public class IconPreferenceScreen extends Preference {
	private Drawable icon;
    
	public IconPreferenceScreen(Context context, AttributeSet attrs,
			int defStyle) {
			super(context, attrs, defStyle);
			setLayoutResource(R.layout.preference_icon);
		}
    
		public IconPreferenceScreen(Context context, AttributeSet attrs) {
			this(context, attrs,0);
		}
    
		@Override
		public void onBindView(View view) {
		    super.onBindView(view);
		    // The layout set in the constructor must contain pref_imageview as an ImageView, or
		    // this cast or call fails.
		    ImageView v = (ImageView) view.findViewById(R.id.pref_imageview);
		    v.setImageDrawable(icon);
		}
    
		@Override
		public void setIcon(Drawable icon) {
		    // Does not rebind, so a row already on screen keeps its old image until onBindView
		    // runs again.
		    this.icon = icon; 
		}
}
