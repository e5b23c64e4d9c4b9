/*
 * A folder entry in the launcher's model: an ApplicationInfo with an opened flag, which Folder
 * sets when shown and clears when closed, and a copy that takes over another folder's state.
 */
package com.sec.android.app.twlauncher;

/**
 * An item that holds other items and can be opened.
 */
public class FolderInfo extends ApplicationInfo {
    boolean opened;

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean aOpened) {
        opened = aOpened;
    }

    /**
     * Takes over the state of another folder: title, owner, parent id, positions in both modes,
     * badge count, flags, placement and the opened flag. The id and the icon stay: the copy is a
     * folder of its own, and a folder icon draws its own folder's contents.
     */
    public void copyFrom(FolderInfo info) {
        copyStateFrom(info);
        opened = info.opened;
    }
}
