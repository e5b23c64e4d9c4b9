/*
 * Declares what a flip animation needs from the view it flips: a cached bitmap of the view, and
 * calls telling the view when the flip starts and when it ends.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Bitmap;

/**
 * Home of the contract between a flip animation and the views it flips.
 */
public class CustomViewFlipper {
    /**
     * A view flipped through a cached picture of itself: the flip takes getCustomCache() and
     * brackets the animation with onCustomFlipStart() and onCustomFlipEnd().
     */
    public interface CustomFlipView {
        Bitmap getCustomCache();

        void onCustomFlipStart();

        void onCustomFlipEnd();
    }
}
