/*
 * A folder view whose contents are ApplicationInfo items held in an ApplicationsAdapter, acting as
 * both drag source and drop target. bind attaches the adapter and registers the view with its
 * UserFolderInfo, so that model changes are pushed back into the adapter through syncAllViews;
 * close unregisters the view. A drop adds the item to the adapter and the model, and for owner 1
 * also to the database; a completed drag-out removes it. For owner 2, long-click drags and drop
 * completion go to the menu manager, and changes stay uncommitted in the model. Any invalidation
 * also requests a GL frame, and dispatchDrawGL draws the children through the enclosing
 * GLSurfaceViewGroup.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class UserFolder extends Folder implements DropTarget, GLSurfaceViewGroup.DispatchDrawGL {

    /**
     * Workspace screen index captured on open or long-click; updateHostScreen refreshes badge
     * counts on that screen.
     */
    private int mHostScreen;

    public UserFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static UserFolder fromXml(Context context) {
        // Inflated without a parent; the cast requires the layout root to be a UserFolder.
        return (UserFolder) LayoutInflater.from(context).inflate(samsung.tw4.nextgen.R.layout.user_folder, null);     
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        final ItemInfo item = ((LauncherDragInfo )dragInfo).getDraggingItemInfo();
        final int itemType = item.itemType;
        // Accepts item types 0 and 1 only, and only from another container; an item whose
        // container equals this folder's id is refused.
        return (itemType == 0 ||
                itemType == 1) &&
                item.container != mInfo.id;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only touch-mode long presses start a drag.
        if (!view.isInTouchMode()) {
           return false;
        }

        if (mInfo instanceof UserFolderInfo) {
            mHostScreen = mLauncher.getWorkspace().getCurrentScreen();
            final UserFolderInfo info = (UserFolderInfo) mInfo;
            // Owner 2: folder in the menu
            if (info.getOwner() == 2) {
                // Returning false leaves the long-click unconsumed, so folders flagged as new drop
                // folder or page start no drag.
                if (info.isNewDropFolder() || info.isNewDropPage())
                    return false;
                ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
                mDragItem = app;
                // The folder closes before the drag is handed to the menu manager, which gets the
                // pressed view's on-screen position.
                close();

                int[] pos = new int[2];
                view.getLocationOnScreen(pos);
                mLauncher.getMenuManager().dragFromFolder(this, new Point(pos[0], pos[1]), app, view);
                return false;
            }
        }

        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    public void onPreDragStart(View view, int dragAction) {
        super.onPreDragStart(view, dragAction);

        // For owner 2, a drag with action 0 takes the item out immediately. removeAppInfo leaves
        // the committed list alone for owner 2, so a revert restores it.
        if (mInfo.getOwner() == 2) {
            if (dragAction == 0) {
                removeAppInfo(mDragItem);
            }
        }
    }

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset,
            int yOffset, Object dragInfo) {
        // Takes either a LauncherDragInfo wrapper or a bare ApplicationInfo; any other drag object
        // makes the drop fail with false.
        ApplicationInfo item = null;
        if (dragInfo instanceof LauncherDragInfo) {
            item = (ApplicationInfo) ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        } else if (dragInfo instanceof ApplicationInfo) {
            item = (ApplicationInfo) dragInfo;
        }

        if (item == null) {
            return false;
        }

        if (item.container == -1L) {
            // Not stored in any container yet -- make a copy
            item = new ApplicationInfo(item);
        }
        addAppInfo(item);

        final boolean isEmpty = false;
        if (isEmpty) {
            mContent.setVisibility(View.VISIBLE);
            mFolderText.setVisibility(View.GONE);
            if (mInfo.getOwner() ==  1) {
                mFolderText.setText(samsung.tw4.nextgen.R.string.folder_info_home);
            } else {
                mFolderText.setText(samsung.tw4.nextgen.R.string.folder_info_menu);
            }
        }

        // Update the Launcher db
        switch (mInfo.getOwner()) {
            case 1:
                LauncherModel.addOrMoveItemInDatabaseForUserFoler(mLauncher, item, mInfo.id, 0, 0, 0);
                break;
        }
 
        // When a menu drag lands on a folder inside a workspace CellLayout, the workspace is told
        // to end its external drag.
        if ((source instanceof MenuManager) && (mParent instanceof CellLayout)) {
            mLauncher.getWorkspace().reqExtEndDrag();
        }
        return true;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    @Override
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset,
            boolean success, Object dragInfo) {
        // Owner 2 delegates completion to the menu manager, and phantomizes the drag view first
        // only if the target is a known drop target.
        if (mInfo instanceof UserFolderInfo) {
            final UserFolderInfo info =(UserFolderInfo) mInfo;
            if (info.getOwner() == 2) {
                if (mLauncher.getLauncherManager().hasDropTarget(target)) {
                    mLauncher.getMenuManager().phantomizeDragView(null);
                }
                mLauncher.getMenuManager().onDropCompleted(target, x, y, xOffset,
                        yOffset, success, dragInfo);
                return;
            }

        }

        // A failed drop leaves the dragged item in the folder.
        if (success) {
            super.onDropCompleted(target, x, y, xOffset,
                    yOffset, success, dragInfo);
            // Casts unconditionally, so this path expects a LauncherDragInfo.
            LauncherDragInfo ldi = (LauncherDragInfo)dragInfo;
            ApplicationInfo ai = mDragItem;
            // When removal from the source is delayed, the item stays for now and the host screen
            // badges are not refreshed here.
            if (!ldi.shouldDelayRemovingFromSourceWhenDrop()) {
                removeAppInfo(ai);
                updateHostScreen();
            }
        }
    }

    @Override
    public void getDropHitRect(Rect outRect) {
        getHitRect(outRect);
    }

    /**
     * The adapter is updated first, then the model; the commit flag is false only for owner 2, so
     * for owner 2 the item joins only the working list and revert drops it again. With no
     * ApplicationsAdapter, nothing changes.
     */
    public void addAppInfo(ApplicationInfo aInfo) {
        final ApplicationsAdapter adapter = getAppAdapter();
        if (adapter != null) {
            adapter.add(aInfo);
            if (mInfo instanceof UserFolderInfo) {
                final UserFolderInfo info =(UserFolderInfo) mInfo;
                info.add(aInfo, 2 != info.getOwner());
            }
        }
    }

    public void removeAppInfo(ApplicationInfo aInfo) {
        final ApplicationsAdapter adapter = getAppAdapter();
        if (adapter != null) {
            adapter.remove(aInfo);
            if (mInfo instanceof UserFolderInfo) {
                final UserFolderInfo info =(UserFolderInfo) mInfo;
                info.remove(aInfo, 2 != info.getOwner());
            }
        }
    }

    @Override
    public void bind(FolderInfo info) {
        super.bind(info);
        // An adapter is created only if none of the right type exists, so rebinding keeps the
        // current one.
        if (getAppAdapter() == null) {
            setContentAdapter(new ApplicationsAdapter(mContext));
        }

        if (info instanceof UserFolderInfo) {
            final UserFolderInfo ufi =(UserFolderInfo) info;
            // Registration lets the model rebuild this folder's adapter whenever its contents
            // change.
            ufi.addFolderView(this);
        }
    }

    public ApplicationsAdapter getAppAdapter(){
        ListAdapter adapter = getContentAdapter();
        // Returns null when the content adapter is of another type; callers then skip their work.
        return adapter instanceof ApplicationsAdapter ? (ApplicationsAdapter) adapter : null;
    }

    protected void updateHostScreen() {
        final CellLayout cl = mLauncher.getWorkspace().getScreenAt(mHostScreen);
        if (cl != null) {
            cl.updateBadgeCounts();
        }
    }

    @Override
    void onOpen() {
        // The host screen is recorded before the folder opens.
        mHostScreen = mLauncher.getWorkspace().getCurrentScreen();
        super.onOpen();
        requestFocus();
    }

    @Override
    void close() {
        if (mInfo instanceof UserFolderInfo) {
            final UserFolderInfo ufi =(UserFolderInfo) mInfo;
            // Unregistering first stops model changes from reaching a closed folder; the badges
            // are refreshed after closing.
            ufi.removeFolderView(this);
        }
        super.close();
        updateHostScreen();
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        // Returns false without drawing when no GL parent exists.
        final GLSurfaceViewGroup parent = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);
        boolean res = false;
        if (parent != null) {
            // Save and restore keep the translation to this view's position from leaking into
            // later drawing on the shared canvas.
            canvas.save();
            canvas.translate(getLeft(), getTop());
            res = parent.drawChildrenDeep(canvas, this, 0, 0);
            canvas.restore();
        }
        return res;
    }

    @Override
    public void invalidate() {
        // All three invalidate overloads mark the view for preload and request a GL frame.
        super.invalidate();
        setRequiresPreload();
    }

    @Override
    public void invalidate(Rect dirty) {
        super.invalidate(dirty);
        setRequiresPreload();
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        super.invalidate(l, t, r, b);
        setRequiresPreload();
    }

    /**
     * Starts true, and is only ever set to true here.
     */
    private boolean mRequiresPreload = true;
    private void setRequiresPreload() {
        mRequiresPreload = true;
        GLSurfaceViewGroup.requestFrame(this);
    }
}
