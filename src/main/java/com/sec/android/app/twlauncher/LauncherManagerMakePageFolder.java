/*
 * A panel drop target that accepts drops exactly as a UserFolderItemView does, except for drags
 * whose dragged item info is in its reject list. Callers fill the list with
 * addToRejectDragDropList and empty it with clearRejectDragDropList.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * The panel's make-page icon. It takes apps and folders like the make-folder icon, except the
 * infos in its reject list (the make-folder icon's info).
 */
public class LauncherManagerMakePageFolder extends UserFolderItemView {
    private final ArrayList<UserFolderInfo> mRejectDragDropList = new ArrayList<UserFolderInfo>();

    public LauncherManagerMakePageFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearRejectDragDropList() {
        mRejectDragDropList.clear();
    }

    public void addToRejectDragDropList(UserFolderInfo info) {
        mRejectDragDropList.add(info);
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Only LauncherDragInfo drags are checked against the list; any other drag info goes
        // straight to the superclass, and a listed info refuses the drop before the superclass
        // sees it.
        if (dragInfo instanceof LauncherDragInfo
                && mRejectDragDropList.contains(((LauncherDragInfo) dragInfo).getDraggingItemInfo())) {
            return false;
        }
        return super.acceptDrop(source, x, y, xOffset, yOffset, dragInfo);
    }
}
