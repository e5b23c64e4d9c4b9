/*
 * What a drop target is told during a drag: enter, over and exit as the finger moves, then
 * acceptDrop and, only if that returns true, onDrop. getDropHitRect decides where the target is
 * hit.
 */
package com.sec.android.app.twlauncher;

import android.graphics.Rect;

/**
 * A view that can take a dragged item. x and y are the touch point in drag layer coordinates,
 * xOffset and yOffset the touch point inside the dragged view.
 */
public interface DropTarget {
    /**
     * The drag layer calls onDrop only after this returns true.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo);

    /** The area that takes drops, in the coordinates of the target's parent. */
    void getDropHitRect(Rect outRect);
}
