/*
 * A folder model that holds two lists of ApplicationInfo: a working list, which views display and
 * badge counts sum over, and a shadow list of committed contents. add and remove with commitNow
 * true change both lists; with false they change only the working list. revert restores the
 * working list from the shadow, and commit renumbers the working items and copies them into the
 * shadow. Registered views in mViews are refreshed by syncAllViews after most changes, and an
 * optional listener hears about content changes. isDirty is set whenever the contents or the
 * committed list may have changed.
 */
package com.sec.android.app.twlauncher;

import android.content.ContentValues;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

class UserFolderInfo extends FolderInfo {
    /**
     * Working contents: what views show and what getContents returns.
     */
    private ArrayList<ApplicationInfo> mWorkingList = new ArrayList<ApplicationInfo>();
    /**
     * Committed contents that revert falls back to.
     */
    private ArrayList<ApplicationInfo> mShadowList = new ArrayList<ApplicationInfo>();
    /**
     * Holds any object; syncAllViews acts only on the types it recognises.
     */
    private ArrayList<Object> mViews = new ArrayList<Object>();

    private boolean mIsNewDropFolder = false;
    private boolean mIsNewDropPage = false;

    public Drawable mHighlightedIcon = null;

    /**
     * User folder
     */
    UserFolderInfo() {
        // Type 2 is outside the 0 and 1 that UserFolder.acceptDrop accepts, so a folder cannot be
        // dropped into a user folder.
        itemType = 2;
        setCreateTime(System.currentTimeMillis());
    }

    private UserFolderInfoUpdate mContentsChangedListener = null;
    public void setOnContentsChangedListener(UserFolderInfoUpdate listener) {
        mContentsChangedListener = listener;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        // The title is stored as a string, so it must be non-null here.
        values.put("title", getTitle().toString());
    }

    /**
     * Sums each item's current badge count without recomputing it; updateBadgeCount recomputes.
     */
    public int getBadgeCount() {
        int sum = 0;
        for (ApplicationInfo ai : mWorkingList) {
            sum += ai.getBadgeCount();
        }
        return sum;
    }

    /**
     * Appends rather than replaces, and the items are shared, not copied; the shadow list grows
     * only when aCommitNow is set. The listener fires, but views are not synced.
     */
    public void copyFrom(UserFolderInfo info, boolean aCommitNow) {
        super.copyFrom(info);
        mWorkingList.addAll(info.getContents());
        if (aCommitNow) {
            mShadowList.addAll(info.getContents());
        }
        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }
        mIsNewDropFolder = info.mIsNewDropFolder;
        mIsNewDropPage = info.mIsNewDropPage;
        isDirty = true;
        updateBadgeCount();
    }

    @Override
    public void setTitle(CharSequence aTitle) {
        super.setTitle(aTitle);
        syncAllViews();
    }

    /**
     * Each item is copied, then added as committed; copies already present, by contains, are
     * skipped.
     */
    public void renewFrom(UserFolderInfo info, boolean aCommitNow) {
        super.copyFrom(info);

        for (int i = 0; i < info.getSize(); i++) {
            final ApplicationInfo aInfo = new ApplicationInfo(info.getContents().get(i));
            add(aInfo, true);
        }
        mIsNewDropFolder = info.mIsNewDropFolder;
        mIsNewDropPage = info.mIsNewDropPage;
        isDirty = true;
        updateBadgeCount();
    }

    public boolean add(ApplicationInfo aInfo) {
        return add(aInfo, true);
    }

    public boolean add(ApplicationInfo aInfo, boolean aCommitNow) {
        // Shadow and working lists are deduplicated separately. Adding X with commitNow false
        // gives working [X] and shadow [], and a revert then empties the working list.
        if (aCommitNow && !mShadowList.contains(aInfo)) {
            mShadowList.add(aInfo);
            isDirty = true;
        }
        if (!mWorkingList.contains(aInfo)) {
            mWorkingList.add(aInfo);
            if (mContentsChangedListener != null) {
                mContentsChangedListener.onContentsChanged();
            }
            updateBadgeCount();
            syncAllViews();
            return true;
        }
        // If the item was already in the working list, no listener or sync runs, even when the
        // shadow list just changed.
        return false;
    }

    public boolean remove(ApplicationInfo aInfo) {
        return remove(aInfo, true);
    }

    /**
     * Keeps only items that are keys in aMap, scanning backwards so remove(i) skips nothing. The
     * listener and sync run even when nothing is removed; the result tells whether anything was.
     */
    public boolean removeMissingApps(HashMap<ApplicationInfo, Object> aMap) {
        boolean res = false;
        for (int i = mShadowList.size() - 1; i >= 0; i--) {
            final ApplicationInfo lInfo = mShadowList.get(i);
            if (!aMap.containsKey(lInfo)) {
                mShadowList.remove(i);
                isDirty = true;
                res = true;
            }
        }
        for (int i = mWorkingList.size() - 1; i >= 0; i--) {
            final ApplicationInfo lInfo = mWorkingList.get(i);
            if (!aMap.containsKey(lInfo)) {
                mWorkingList.remove(i);
                isDirty = true;
                res = true;
            }
        }
        updateBadgeCount();
        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }
        syncAllViews();
        return res;
    }

    /**
     * Maps each working item to this folder, creating the map if needed; reusing a map across
     * folders lets a later folder overwrite an item's entry.
     */
    public HashMap<ApplicationInfo, Object> getAppMap(HashMap<ApplicationInfo, Object> aAppMap) {
        if (aAppMap == null) {
            aAppMap = new HashMap<ApplicationInfo, Object>();
        }
        for (int i = mWorkingList.size() - 1; i >= 0; i--) {
            final ApplicationInfo lInfo = mWorkingList.get(i);
            aAppMap.put(lInfo, this);
        }
        return aAppMap;
    }

    /**
     * Always returns true, and marks the folder dirty when committing even if the item was absent.
     */
    public boolean remove(ApplicationInfo aInfo, boolean aCommitNow) {
        if (aCommitNow) {
            mShadowList.remove(aInfo);
            isDirty = true;
        }
        mWorkingList.remove(aInfo);
        updateBadgeCount();
        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }
        syncAllViews();
        return true;
    }

    /**
     * Gives each working item its list index through setNormalModeInfo, then copies that to its
     * edit state.
     */
    public void fixIndices() {
        for (int i = mWorkingList.size() - 1; i >= 0; i--) {
            final ApplicationInfo lInfo = mWorkingList.get(i);
            lInfo.setNormalModeInfo(0, i);
            lInfo.assignNormalToEdit();
            Log.i("DebugPlacement", "Fix indices " + i + " on " + lInfo);
        }
    }

    /**
     * Renumbers first, so the committed list holds correctly indexed items; the listener is not
     * called because the working contents are unchanged.
     */
    public boolean commit() {
        fixIndices();
        mShadowList.clear();
        mShadowList.addAll(mWorkingList);
        isDirty = true;
        syncAllViews();
        return true;
    }

    /**
     * Only working items get the new parent id; items found only in the shadow list keep their old
     * one.
     */
    public boolean updateItemIds(long aId) {
        for (int i = mWorkingList.size() - 1; i >= 0; i--) {
            final ApplicationInfo lInfo = mWorkingList.get(i);
            lInfo.setParentId(aId);
        }
        return true;
    }

    /**
     * Neither the badge counts nor isDirty are touched here.
     */
    public boolean revert() {
        mWorkingList.clear();
        mWorkingList.addAll(mShadowList);
        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }
        syncAllViews();
        return true;
    }

    /**
     * Returns the live list, so changes made through it bypass the listener, the sync and the
     * badge update.
     */
    public ArrayList<ApplicationInfo> getContents() {
        return mWorkingList;
    }

    public int getSize() {
        return mWorkingList.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the working list.
     */
    public ApplicationInfo getItemAt(int aIndex) {
        return mWorkingList.get(aIndex);
    }

    public void clear() {
        mShadowList.clear();
        mWorkingList.clear();
        if (mContentsChangedListener != null) {
            mContentsChangedListener.onContentsChanged();
        }
        syncAllViews();
        isDirty = true;
    }

    public boolean contains(ApplicationInfo aInfo) {
        return mWorkingList.contains(aInfo);
    }

    /**
     * Null and duplicate views are rejected; a View gets this info as its tag, then every
     * registered view is synced.
     */
    public boolean addFolderView(Object aView) {
        if (aView == null) {
            return false;
        }
        if (mViews.contains(aView)) {
            return false;
        } else {
            boolean res = mViews.add(aView);
            if (aView instanceof View)
                ((View)aView).setTag(this);
            syncAllViews();
            return res;
        }
    }

    public boolean removeFolderView(Object aView) {
        // The tag set by addFolderView is left in place.
        return aView == null ? false : mViews.remove(aView);
    }

    public void setIsNewDropPage(boolean isDropPage) {
        mIsNewDropPage = isDropPage;
    }

    public boolean isNewDropPage() {
        return mIsNewDropPage;
    }

    public void setIsNewDropFolder(boolean isDropFolder) {
        mIsNewDropFolder = isDropFolder;
    }

    public boolean isNewDropFolder() {
        return mIsNewDropFolder;
    }

    public interface UserFolderInfoUpdate {
        public void onContentsChanged();
    }

    @Override
    public int updateBadgeCount() {
        // Recomputes each item's badge and returns the total.
        int sum = 0;
        for (ApplicationInfo ai : mWorkingList) {
            sum += ai.updateBadgeCount();
        }
        return sum;
    }

    void syncAllViews() {
        // An object matching several types receives each matching sync.
        for (int i = mViews.size() - 1; i >= 0; i--) {
            final Object lObject = mViews.get(i);
            if (lObject instanceof UserFolder) {
                syncUserFolder((UserFolder) lObject);
            }
            if (lObject instanceof LauncherManagerFolderView) {
                syncLMFolderView((LauncherManagerFolderView) lObject);
            }
            if (lObject instanceof UserFolderItemView) {
                syncItemView((UserFolderItemView) lObject);
            }
            if (lObject instanceof SimpleTextIconItem) {
                syncSimpleTextIconItem((SimpleTextIconItem) lObject);
            }
            if (lObject instanceof BubbleTextView) {
                syncBubbleItemView((BubbleTextView) lObject);
            }
            if (lObject instanceof MenuItem) {
                syncMenuItem((MenuItem)lObject);
            }
        }
    }

    private void syncUserFolder(UserFolder aView) {
        final ApplicationsAdapter appAdapter = aView.getAppAdapter();
        if (appAdapter != null) {
            // Notifications are off while the adapter is rebuilt, so listeners see a single
            // notifyDataSetChanged.
            appAdapter.setNotifyOnChange(false);
            appAdapter.clear();
            for (ApplicationInfo info : mWorkingList) {
                appAdapter.add(info);
            }
            appAdapter.setNotifyOnChange(true);
            appAdapter.notifyDataSetChanged();
        }
    }

    private void syncLMFolderView(LauncherManagerFolderView aView) {
        final ApplicationsAdapter appAdapter = aView.getAppAdapter();
        if (appAdapter != null) {
            appAdapter.clear();
            for (ApplicationInfo info : mWorkingList) {
                appAdapter.add(info);
            }
            appAdapter.setNotifyOnChange(true);
            appAdapter.notifyDataSetChanged();
        }
    }

    private void syncItemView(UserFolderItemView aView) {
        // Reloading and invalidating the surface makes the folder icon redraw with the current
        // contents.
        aView.setText(getTitle());
        aView.forceReload();
        aView.invalidateSurface();
    }

    private void syncMenuItem(MenuItem aView) {
        // Disable empty folders.
        aView.setEnabled(getSize() > 0);
    }

    private void syncSimpleTextIconItem(SimpleTextIconItem aView) {
        aView.setText(getTitle());
    }

    private void syncBubbleItemView(BubbleTextView aView) {
        aView.resetPressedDrawable();
    }

    public void removeAllViews() {
        mViews.clear();
    }

    @Override
    public void markAsClean() {
        // Only working items are marked clean; items that exist only in the shadow list are left
        // as they are.
        super.markAsClean();
        for (int i = mWorkingList.size() - 1; i >= 0; i--) {
            final ApplicationInfo info = mWorkingList.get(i);
            info.markAsClean();
        }
    }

}
