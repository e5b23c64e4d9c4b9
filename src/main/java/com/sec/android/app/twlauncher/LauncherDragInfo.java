/*
 * Wraps the item being dragged with a flag marking it as an app widget and a flag telling the drop
 * side to delay removing the item from its source. Both constructors reject a null item, so
 * getDraggingItemInfo never returns null.
 */
package com.sec.android.app.twlauncher;

public class LauncherDragInfo {
    private ItemInfo mDraggingItemInfo;
    private boolean mIsLauncherAppWidgetInfo;
    /**
     * False until setDelayRemovingFromSourceWhenDrop is called; read through
     * shouldDelayRemovingFromSourceWhenDrop.
     */
    private boolean mDelayRemovingFromSourceWhenDrop = false;
    private Runnable mRunForDelayedRemoving = null;
    private Runnable mRunForDelayedRemovingReverted = null;

    public LauncherDragInfo(ItemInfo draggingItemInfo) {
        // Throwing IllegalArgumentException here keeps the non-null rule for every instance.
        if (draggingItemInfo == null) {
            throw new IllegalArgumentException("draggingItemInfo should be non-null");
        }
        mDraggingItemInfo = draggingItemInfo;
    }

    /**
     * The one-argument constructor leaves the widget flag false.
     */
    public LauncherDragInfo(ItemInfo draggingItemInfo, boolean isLauncherAppWidgetInfo) {
        if (draggingItemInfo == null) {
            throw new IllegalArgumentException("draggingItemInfo should be non-null");
        }
        mDraggingItemInfo = draggingItemInfo;
        mIsLauncherAppWidgetInfo = isLauncherAppWidgetInfo;
    }

    public boolean isLauncherAppWidgetInfo() {
        return mIsLauncherAppWidgetInfo;
    }

    public ItemInfo getDraggingItemInfo() {
        return mDraggingItemInfo;
    }
    
    public boolean shouldDelayRemovingFromSourceWhenDrop() {
        return mDelayRemovingFromSourceWhenDrop;
    }
    
    public void setDelayRemovingFromSourceWhenDrop(boolean delay) {
        mDelayRemovingFromSourceWhenDrop = delay;
    }
}
