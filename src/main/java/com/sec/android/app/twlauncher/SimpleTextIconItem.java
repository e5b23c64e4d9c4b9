/*
 * Fixed entry for TextIconAdapter holding an id, a text, an optional icon and an enabled flag.
 * Only the text can change after construction.
 */
package com.sec.android.app.twlauncher;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class SimpleTextIconItem implements TextIconAdapter.Item {
    private final int mId;
    private CharSequence mText;
    private final Drawable mImage;
    private final boolean mEnabled;

    public SimpleTextIconItem(int id, CharSequence text, Drawable image, boolean enabled) {
        mId = id;
        mText = text;
        mImage = image;
        mEnabled = enabled;
    }

    public SimpleTextIconItem(Resources res, int textResourceId, int imageResourceId, boolean enabled) {
        // The text resource id doubles as the item id.
        this(res, textResourceId, textResourceId, imageResourceId, enabled);
    }
    
    public SimpleTextIconItem(Resources res, int id, int textResourceId, int imageResourceId, boolean enabled) {
        mId = id;
        // Falls back to "???" when the text resource cannot be found.
        mText = res.getText(textResourceId, "???");
        // A zero image id means no icon. Any other id is resolved through ThemeManager.
        if (imageResourceId == 0) {
            mImage = null;
        } else {
            mImage = ThemeManager.get(imageResourceId);
        }
        mEnabled = enabled;
    }
    
    @Override
    public long getId(int position) {
        return mId;
    }

    @Override
    public Drawable getImage() {
        return mImage;
    }

    @Override
    public CharSequence getText() {
        return mText;
    }
    
    public void setText(CharSequence aText) {
        mText = aText;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

}
