/*
 * A LinearLayout that paints a background drawable over itself once: the drawable is loaded at
 * construction and drawn only in the first dispatchDraw.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import samsung.tw4.nextgen.R;

public class SetAsHomeMenu extends LinearLayout {
    private Drawable mBackground;
    private boolean mIsFistTime;

    public SetAsHomeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBackground = getResources().getDrawable(R.drawable.homescreen_remove_bg);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Draw the background on the very first time..
        if (!mIsFistTime) {
            mBackground.setBounds(0, 0,getWidth(),getHeight());
            mBackground.draw(canvas);
            mIsFistTime = true;
        }
    }
}
