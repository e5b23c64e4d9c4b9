/*
 * Starts a drag of a given view, with its source, its payload and an action code.
 */
package com.sec.android.app.twlauncher;

import android.view.View;

public interface DragController {
    void startDragFromView(View v, DragSource source, Object dragInfo, int dragAction);
}
