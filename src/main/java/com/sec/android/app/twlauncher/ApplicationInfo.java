package com.sec.android.app.twlauncher;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * An app of the menu or the home screen, and the base of folders. The menu keeps two positions
 * (page, cell) per item: the normal one, which is stored, and the edit one, which edit mode
 * changes and which is copied back to the normal one when the edit is kept.
 */
public class ApplicationInfo extends ItemInfo {
    private static final String GMAIL_PACKAGE = "com.google.android.gm";

    /** MAIN/LAUNCHER intent with the component; null for folders. */
    public Intent intent;
    public Drawable icon;
    /** True while the item differs from what the database holds. A new item is dirty. */
    protected boolean isDirty = true;

    private CharSequence mTitle;
    /** 1 home screen, 2 app menu. */
    private int mOwner;
    private long mParentId = -1;
    private int mPageNum = -1;
    private int mCellNum = -1;
    private int mEditPageNum = -1;
    private int mEditCellNum = -1;
    private int mBadgeCount;
    private boolean mFiltered;
    private boolean mSystemApp;
    private long mCreateTime;

    public ApplicationInfo() {
    }

    /**
     * Copies every field, the id included. The intent is copied, not shared.
     */
    public ApplicationInfo(ApplicationInfo info) {
        id = info.id;
        intent = info.intent == null ? null : new Intent(info.intent);
        icon = info.icon;
        copyStateFrom(info);
    }

    /** Copies the placement, title, owner, parent, positions, badge, flags and dirty state. */
    void copyStateFrom(ApplicationInfo info) {
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        mTitle = info.mTitle;
        mOwner = info.mOwner;
        mParentId = info.mParentId;
        mPageNum = info.mPageNum;
        mCellNum = info.mCellNum;
        mEditPageNum = info.mEditPageNum;
        mEditCellNum = info.mEditCellNum;
        mBadgeCount = info.mBadgeCount;
        mFiltered = info.mFiltered;
        mSystemApp = info.mSystemApp;
        mCreateTime = info.mCreateTime;
        isDirty = info.isDirty;
    }

    public ComponentName getComponent() {
        return intent == null ? null : intent.getComponent();
    }

    public boolean isDirty() {
        return isDirty;
    }

    public boolean isClean() {
        return !isDirty;
    }

    public void markAsClean() {
        isDirty = false;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public void setTitle(CharSequence aTitle) {
        if (!TextUtils.equals(mTitle, aTitle)) {
            isDirty = true;
        }
        mTitle = aTitle;
    }

    public int getOwner() {
        return mOwner;
    }

    public void setOwner(int aOwner) {
        mOwner = aOwner;
    }

    /** The id of the menu folder holding this item, -1 for none. */
    public long getParentId() {
        return mParentId;
    }

    public void setParentId(long aParentId) {
        if (mParentId != aParentId) {
            isDirty = true;
        }
        mParentId = aParentId;
    }

    public int getPageNum() {
        return mPageNum;
    }

    public int getCellNum() {
        return mCellNum;
    }

    public void setNormalModeInfo(int aPage, int aCell) {
        if (mPageNum != aPage || mCellNum != aCell) {
            isDirty = true;
        }
        mPageNum = aPage;
        mCellNum = aCell;
    }

    public int getEditPageNum() {
        return mEditPageNum;
    }

    public int getEditCellNum() {
        return mEditCellNum;
    }

    public void setEditModeInfo(int aPage, int aCell) {
        mEditPageNum = aPage;
        mEditCellNum = aCell;
    }

    public void assignNormalToEdit() {
        mEditPageNum = mPageNum;
        mEditCellNum = mCellNum;
    }

    /** Keeps the edit position; the item becomes dirty when that moves it. */
    public void assignEditToNormal() {
        setNormalModeInfo(mEditPageNum, mEditCellNum);
    }

    public void setFiltered(boolean aFiltered) {
        mFiltered = aFiltered;
    }

    public void setSystemApp(boolean aSystemApp) {
        mSystemApp = aSystemApp;
    }

    public void setCreateTime(long aCreateTime) {
        mCreateTime = aCreateTime;
    }

    /** The count of the last updateBadgeCount. */
    public int getBadgeCount() {
        return mBadgeCount;
    }

    /**
     * Recomputes the badge: the unread conversations in the inboxes of all Google accounts for
     * the Gmail app, 0 for any other app.
     */
    public int updateBadgeCount() {
        int count = 0;
        final ComponentName component = getComponent();
        if (component != null && GMAIL_PACKAGE.equals(component.getPackageName())) {
            count = queryGmailUnreadCount(ThemeManager.getContext());
        }
        mBadgeCount = count;
        return count;
    }

    /**
     * Reads Gmail's public labels provider of each account and sums the unread conversations of
     * the inbox label. Without the provider, an account or the permission the count is 0.
     */
    private static int queryGmailUnreadCount(Context context) {
        if (context == null) {
            return 0;
        }
        int sum = 0;
        try {
            final Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            for (Account account : accounts) {
                final Uri labels = new Uri.Builder().scheme("content").authority(GMAIL_PACKAGE)
                        .appendPath(account.name).appendPath("labels").build();
                final Cursor c = context.getContentResolver().query(labels,
                        new String[] { "canonicalName", "numUnreadConversations" }, null, null, null);
                if (c == null) {
                    continue;
                }
                try {
                    while (c.moveToNext()) {
                        if ("^i".equals(c.getString(0))) {
                            sum += c.getInt(1);
                        }
                    }
                } finally {
                    c.close();
                }
            }
        } catch (Exception e) {
            Log.w("ApplicationInfo", "Gmail unread count unavailable: " + e);
            return 0;
        }
        return sum;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        if (mTitle != null) {
            values.put("title", mTitle.toString());
        }
        if (intent != null) {
            values.put("intent", intent.toUri(0));
        }
    }

    /**
     * Two items of the same component are the same app; items without one (folders) are equal
     * only to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ApplicationInfo)) {
            return false;
        }
        final ComponentName mine = getComponent();
        return mine != null && mine.equals(((ApplicationInfo) o).getComponent());
    }

    @Override
    public int hashCode() {
        final ComponentName mine = getComponent();
        return mine != null ? mine.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "ApplicationInfo(" + mTitle + " " + getComponent() + " id=" + id + ")";
    }
}
