/*
 * The two calls a drag's origin receives: one as its drag starts, and one with the outcome once
 * the drag layer has finished the drop.
 */
package com.sec.android.app.twlauncher;

import android.view.View;

/**
 * Where a drag starts. The drag layer calls onPreDragStart when the drag begins and
 * onDropCompleted when it ends, with the drop target (null when none took it).
 */
public interface DragSource {
    void onPreDragStart(View view, int dragAction);

    void onDropCompleted(View target, float x, float y, float xOffset, float yOffset,
            boolean success, Object dragInfo);
}
