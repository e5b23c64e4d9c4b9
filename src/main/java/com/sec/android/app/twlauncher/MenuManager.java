/*
 * Lays out installed apps and menu folders on pages of AppMenu.CELLS cells that sit side by side
 * and scroll horizontally, and draws them only through GL in dispatchDrawGL. bindApps brings the
 * app list in. layoutItems turns each item's page and cell into a slot number and rebuilds the
 * pages from it, and save writes the positions back to the database. The position set is chosen by
 * mMode: the normal one in mode 0, the edit one in mode 1. Touches are split between paging, the
 * page indicator's seek bar and the item views' click and long-click handlers. Drags end in the
 * DragSource and DropTarget callbacks, which change an item's position and then rebuild.
 * updateScaledRect must run before any mapping between drag layer and menu coordinates, because
 * edit mode shrinks the drawn pages.
 */
package com.sec.android.app.twlauncher;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app menu: a Scene of AppMenu pages holding an item view for every installed app that is in
 * no folder, and a folder icon for every menu folder of the Launcher's UserFolderModel.
 *
 * Mode 0 (normal): a tap starts an app or opens a folder. Mode 1 (edit): the pages shrink above
 * the LauncherManager panel; items are dragged to other cells or onto the panel's make-folder and
 * make-page icons (staying here as phantoms), folders are deleted by their delete badge. Edit
 * changes use the items' edit positions and the model's uncommitted state until save() or
 * cancelEdit(). Apps dragged out of an open folder in normal mode are stored at once.
 */
public class MenuManager extends Scene implements DragSource, DropTarget, GLSurfaceViewGroup.DispatchDrawGL,
        View.OnClickListener, View.OnLongClickListener {
    /**
     * Touch states: at rest, scrolling the pages (by finger or by a running snap), and holding the
     * page indicator. Only a state other than rest makes onInterceptTouchEvent take the gesture
     * away from the item views.
     */
    private static final int TOUCH_REST = 0;
    private static final int TOUCH_SCROLLING = 1;
    private static final int TOUCH_INDICATOR = 2;
    /**
     * Milliseconds an item takes to fly back from the panel to its cell in unPhanToMMWithAnim.
     */
    private static final int UNPHAN_DURATION = 300;
    /** The smallest scale of the pages in edit mode. */
    private static final float MIN_EDIT_SCALE = 0.5f;

    /**
     * Installed apps in the order bindApps received them. layoutItems appends unplaced apps in
     * this order, so the order decides where new apps land.
     */
    private ArrayList<ApplicationInfo> mApps = new ArrayList<ApplicationInfo>();
    /**
     * One view for each item currently on a page. layoutItems rebuilds the map on every pass,
     * reusing views by key, so an item that left the pages has no entry.
     */
    private HashMap<ApplicationInfo, View> mItemViews = new HashMap<ApplicationInfo, View>();
    private int mMode = 0;
    /**
     * Runs from 0 to 1 over 400 ms on entering edit mode and back on leaving; updateScaledRect
     * reads it so the pages shrink gradually rather than at once.
     */
    private final ScalarAnimator mModeFactor = new ScalarAnimator(400L);
    /**
     * Pixels kept free at the top of every page for the page indicator: 32 dp, e.g. 64 px at
     * density 2.
     */
    private final int mIndicatorBand;

    /**
     * The view being dragged out of this menu, hidden for the drag. It is null when the drag did
     * not start here.
     */
    private View mDragView;
    /**
     * This and mFolderDragApp are set only while an app is dragged out of an open folder.
     * onDropCompleted uses them to return the app to its folder when the drop lands outside the
     * menu.
     */
    private UserFolder mFolderDragSource;
    private ApplicationInfo mFolderDragApp;
    /**
     * Set by a drop into the menu or by switchToNormalModeDelayed. onDropCompleted saves only if
     * the menu is in normal mode, and resets the flag either way.
     */
    private boolean mSaveAfterDrop;

    private final UnPhanAnimInfo mUnPhanAnim = new UnPhanAnimInfo();
    /**
     * Items flying back from the panel. dispatchDrawGL skips them on their pages, so each one is
     * drawn once, by mUnPhanAnim, until the animation ends.
     */
    private final HashSet<View> mFlyingViews = new HashSet<View>();

    private final UnPhanAnimInfo.UnPhanAnimInfoLstnr mUnPhanListener = new UnPhanAnimInfo.UnPhanAnimInfoLstnr() {
        public void onAnimStart(UnPhanAnimInfo caller) {
        }

        public void onAnimProgress(UnPhanAnimInfo caller, float progress) {
        }

        // The flying set is emptied so the items draw in their cells again, and a frame is
        // requested so that change shows.
        public void onAnimEnd(UnPhanAnimInfo caller) {
            mFlyingViews.clear();
            requestFrame();
        }
    };

    /**
     * The letter index beside the menu: the page goes to the first item whose title starts with
     * the touched letter (the pre-matching first letter stands for titles not starting with a
     * letter).
     */
    private final View.OnTouchListener mIndexTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent ev) {
            GLFastScrollIndexView index = (GLFastScrollIndexView) v;
            int result;
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    index.pressDelayed();
                    // fall through: the down point selects a letter as well
                case MotionEvent.ACTION_MOVE:
                    result = index.feedPt(new PointF(ev.getX(), ev.getY()));
                    // Only results 1 and 2 from feedPt move the page; any other result leaves it
                    // where it is.
                    if (result == 1 || result == 2) {
                        snapToTitleChar(index.getCurrentChar(), index.isPreMatching());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    index.unPressDelayed();
                    index.clearCurrentChar();
                    break;
            }
            return true;
        }
    };

    public MenuManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mIndicatorBand = (int) (32 * getResources().getDisplayMetrics().density);
    }

    @Override
    void setLauncher(Launcher launcher) {
        super.setLauncher(launcher);
        // The index view is reached through the launcher, so the listener can be attached only
        // once a launcher is set; a launcher without an index view is skipped.
        GLFastScrollIndexView index = launcher.getFastScrollIndexView();
        if (index != null) {
            index.setOnTouchListener(mIndexTouchListener);
        }
    }

    //****************//
    // Open and close
    //****************//

    public void open() {
        // mOpenFlag gates acceptDrop. It also tells onDropCompleted whether a drag left the menu
        // for the home screen.
        mOpenFlag = true;
        setVisibility(VISIBLE);
        setIndexVisibility(VISIBLE);
        requestFrame();
    }

    /** Edit mode is cancelled first. */
    public void close() {
        // Cancelling before hiding reverts the model's uncommitted folder changes, so they do not
        // outlive the hidden menu.
        if (mMode == 1) {
            cancelEdit();
        }
        mOpenFlag = false;
        setVisibility(INVISIBLE);
        setIndexVisibility(GONE);
        requestFrame();
    }

    private void setIndexVisibility(int visibility) {
        GLFastScrollIndexView index = mLauncher.getFastScrollIndexView();
        if (index != null) {
            index.setVisibility(visibility);
        }
    }

    public boolean isOpened() {
        return mOpenFlag;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * In edit mode Back closes the panel's open folder view, else it cancels the edit. In normal
     * mode it is not handled here (the caller closes the menu).
     */
    public boolean handleBackKey() {
        if (mMode != 1) {
            return false;
        }
        // The panel gets the first chance at Back; the whole edit is cancelled only when the panel
        // had nothing to close.
        if (!mLauncher.getLauncherManager().handleBackKey()) {
            cancelEdit();
        }
        return true;
    }

    //*******//
    // Items
    //*******//

    /**
     * Fills the pages from the installed apps and the Launcher's folders. Folders first drop the
     * apps no longer installed and take the apps whose parent they are; the panel drops the apps
     * no longer installed, and those it still holds stay here as phantoms. In normal mode the
     * positions are stored at once.
     */
    public void bindApps(ArrayList<ApplicationInfo> apps) {
        // HashMap lookup finds the old instance equal to each new app, so edit positions carry
        // over to new objects. Apps without an old instance get -1/-1, which layoutItems treats as
        // unplaced and appends after the last item.
        if (mMode == 1) {
            // While editing, the apps still installed keep their edit positions.
            HashMap<ApplicationInfo, ApplicationInfo> was = new HashMap<ApplicationInfo, ApplicationInfo>();
            for (ApplicationInfo app : mApps) {
                was.put(app, app);
            }
            for (ApplicationInfo app : apps) {
                ApplicationInfo old = was.get(app);
                app.setEditModeInfo(old == null ? -1 : old.getEditPageNum(), old == null ? -1 : old.getEditCellNum());
            }
        }
        // The list is copied, so later changes to the caller's list do not reach mApps.
        mApps = new ArrayList<ApplicationInfo>(apps);
        ApplicationsAdapter adapter = new ApplicationsAdapter(getContext());
        adapter.addAll(apps);
        // The folder model and the panel are synced before layoutItems, so the rebuild sees the
        // final folder contents and no uninstalled apps.
        mLauncher.getUserFolderModel().syncWithApps(adapter);
        LauncherManager lm = mLauncher.getLauncherManager();
        lm.removeMissingApps(ApplicationsAdapter.toMap(adapter));
        layoutItems();
        // The apps the panel holds become phantoms; every other view is shown normally again.
        HashMap<ApplicationInfo, Object> inPanel = lm.getAppMap(null);
        for (Map.Entry<ApplicationInfo, View> e : mItemViews.entrySet()) {
            ((MenuItemView) e.getValue()).setPhantom(inPanel.containsKey(e.getKey()));
        }
        if (mMode == 0) {
            // The positions given to new apps are stored, so that the order stays after a restart.
            save();
        }
    }

    /** The view showing info on a page, or null. */
    public View findItemView(ApplicationInfo info) {
        return mItemViews.get(info);
    }

    /**
     * A new item view for info (a folder icon for a folder), not yet on a page; it gets the size
     * of a cell of page so that it can be drawn before it is placed.
     */
    View makeItemView(ApplicationInfo info, AppMenu page) {
        MenuItemView item;
        if (info instanceof UserFolderInfo) {
            UserFolderItemView folderView = new UserFolderItemView(getContext());
            folderView.setLauncher(mLauncher);
            // Tags the view with the folder and loads its icon and title.
            ((UserFolderInfo) info).addFolderView(folderView);
            item = folderView;
        } else {
            item = new MenuItemView(getContext());
            item.setTag(info);
            item.forceReload();
        }
        item.setOnClickListener(this);
        item.setOnLongClickListener(this);
        // A page that has not been measured cannot place the item; requestLayout in layoutItems
        // brings the layout pass that sizes it.
        if (page != null && page.getMeasuredWidth() > 0) {
            page.layoutItemToCell(item);
        }
        return item;
    }

    /**
     * This helper and itemCell read the position set of the current mode. While editing,
     * layoutItems therefore places items by their edit positions and leaves the normal ones alone
     * until save.
     */
    private int itemPage(ApplicationInfo info) {
        return mMode == 1 ? info.getEditPageNum() : info.getPageNum();
    }

    private int itemCell(ApplicationInfo info) {
        return mMode == 1 ? info.getEditCellNum() : info.getCellNum();
    }

    /** Sets the position of the current mode: the edit one in edit mode, else the normal one. */
    private void moveItemTo(ApplicationInfo info, int page, int cell) {
        if (mMode == 1) {
            info.setEditModeInfo(page, cell);
        } else {
            info.setNormalModeInfo(page, cell);
        }
    }

    /**
     * Rebuilds the pages from the model: the menu's folders (committed and added) and the apps in
     * no folder, each at its position of the current mode when it has one and the cell is free,
     * the others after the last placed item in list order (their position is set). Item views are
     * kept across rebuilds.
     */
    private void layoutItems() {
        UserFolderModel model = mLauncher.getUserFolderModel();
        ArrayList<ApplicationInfo> items = new ArrayList<ApplicationInfo>();
        // Folders are listed before apps, so when two items claim the same slot the folder keeps
        // it and the app is appended at the end.
        items.addAll(model.getUserFolders());
        items.addAll(model.getAddedFolders());
        // Apps held by a folder are left off the pages; their folder icon stands for them.
        for (ApplicationInfo app : mApps) {
            if (model.getContainingFolderFromModel(app) == null) {
                items.add(app);
            }
        }

        TreeMap<Integer, ApplicationInfo> placed = new TreeMap<Integer, ApplicationInfo>();
        ArrayList<ApplicationInfo> rest = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : items) {
            int page = itemPage(info);
            int cell = itemCell(info);
            // Slots number the cells across all pages, e.g. page 1, cell 3 is slot CELLS + 3. The
            // TreeMap keeps the slots in ascending order for the steps below.
            int slot = page * AppMenu.CELLS + cell;
            // Negative positions, cells past the page and second claims on a slot all go to rest.
            if (page >= 0 && cell >= 0 && cell < AppMenu.CELLS && !placed.containsKey(slot)) {
                placed.put(slot, info);
            } else {
                rest.add(info);
            }
        }
        // Rest items are appended after the highest taken slot and do not fill gaps. With slots 0
        // and 5 taken, the first rest item gets slot 6. In an empty menu they start at 0.
        int next = placed.isEmpty() ? 0 : placed.lastKey() + 1;
        for (ApplicationInfo info : rest) {
            moveItemTo(info, next / AppMenu.CELLS, next % AppMenu.CELLS);
            placed.put(next++, info);
        }

        // Pages are emptied before any view moves, so no view is added while it has a parent.
        for (int i = 0; i < getChildCount(); i++) {
            ((AppMenu) getChildAt(i)).clearItems();
        }
        // There are enough pages for the highest slot, and at least one page, so an empty menu
        // still has a page to drop on.
        int pages = placed.isEmpty() ? 1 : placed.lastKey() / AppMenu.CELLS + 1;
        while (getChildCount() > pages) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < pages) {
            AppMenu page = new AppMenu(getContext());
            // The top padding adds the indicator band, so items never sit under the page
            // indicator.
            page.setPadding(getPaddingLeft(), getPaddingTop() + mIndicatorBand, getPaddingRight(), getPaddingBottom());
            addView(page);
        }

        // The old map is consumed. Views that are found move into the new map, and what is left
        // belongs to items no longer on the pages.
        HashMap<ApplicationInfo, View> old = mItemViews;
        mItemViews = new HashMap<ApplicationInfo, View>();
        for (Map.Entry<Integer, ApplicationInfo> e : placed.entrySet()) {
            ApplicationInfo info = e.getValue();
            AppMenu page = (AppMenu) getChildAt(e.getKey() / AppMenu.CELLS);
            View item = old.remove(info);
            if (item == null) {
                item = makeItemView(info, page);
            } else if (item.getTag() != info) {
                // The same app, reloaded after a package change.
                item.setTag(info);
                ((MenuItemView) item).forceReload();
            }
            // Folder icons show their delete badge only in edit mode.
            if (item instanceof UserFolderItemView) {
                ((MenuItemView) item).setDeleteBadgeOn(mMode == 1);
            }
            page.addItem(item, e.getKey() % AppMenu.CELLS);
            mItemViews.put(info, item);
        }
        // Leftover folder views are unregistered from their folders, since nothing shows them any
        // more.
        for (Map.Entry<ApplicationInfo, View> e : old.entrySet()) {
            if (e.getKey() instanceof UserFolderInfo) {
                ((UserFolderInfo) e.getKey()).removeFolderView(e.getValue());
            }
        }

        // Removing pages can leave the current page past the end; it moves to the new last page.
        if (mCurrentScreen >= pages) {
            mCurrentScreen = pages - 1;
        }
        showCurrentPageOnly();
        updatePageIndicator();
        requestLayout();
        requestFrame();
    }

    /**
     * Only the current page is visible: drop targets and touches are looked for on it alone. The
     * neighbours are still drawn while the pages scroll.
     */
    private void showCurrentPageOnly() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == mCurrentScreen ? VISIBLE : INVISIBLE);
        }
    }

    private void updatePageIndicator() {
        // The indicator is created lazily, on the first call, with sizes scaled by density. Later
        // calls only refresh the page count, the width and the centred page.
        if (mPageIndicator == null) {
            float density = getResources().getDisplayMetrics().density;
            mPageIndicator = new PageIndicator(getResources(), (int) (-56 * density), 7, mPageIndicatorTop,
                    (int) (6 * density), (int) (12 * density), false, this);
            mPageIndicator.enableShowHide(mHideIndicator != null);
        }
        mPageIndicator.setLayout(getChildCount(), getWidth());
        mPageIndicator.centerCurrentPage(mCurrentScreen);
    }

    /**
     * Pages and then cells are scanned in order, so the first match by position wins. Both
     * characters are upper-cased, so the match ignores case. In pre-matching mode the first title
     * not starting with a letter is the target and wanted is ignored. Empty cells and empty titles
     * are skipped, and when nothing matches the page stays.
     */
    private void snapToTitleChar(Character ch, boolean preMatching) {
        if (ch == null) {
            return;
        }
        char wanted = Character.toUpperCase(ch.charValue());
        for (int p = 0; p < getChildCount(); p++) {
            AppMenu page = (AppMenu) getChildAt(p);
            for (int c = 0; c < AppMenu.CELLS; c++) {
                View item = page.getItemAt(c);
                CharSequence title = item == null ? null : ((ApplicationInfo) item.getTag()).getTitle();
                if (title == null || title.length() == 0) {
                    continue;
                }
                char first = Character.toUpperCase(title.charAt(0));
                if (preMatching ? !Character.isLetter(first) : first == wanted) {
                    snapToScreen(p);
                    return;
                }
            }
        }
    }

    //*************//
    // Taps, paging
    //*************//

    public void onClick(View v) {
        MenuItemView item = (MenuItemView) v;
        // Phantoms stand for items that are on the panel, so taps on them do nothing. Views
        // without an item tag are ignored too.
        if (item.isPhantom() || !(v.getTag() instanceof ApplicationInfo)) {
            return;
        }
        if (v.getTag() instanceof UserFolderInfo) {
            UserFolderInfo folder = (UserFolderInfo) v.getTag();
            if (mMode == 1 && item.isDeleteBadgeTouched()) {
                // Its apps come back onto the pages; the folder row goes at save().
                mLauncher.getUserFolderModel().deleteFolder(folder);
                layoutItems();
            } else {
                mLauncher.openFolder(folder);
            }
        } else if (mMode == 0) {
            mLauncher.startActivitySafely(((ApplicationInfo) v.getTag()).intent);
        }
    }

    /**
     * A long press drags the item: in edit mode within the menu and onto the panel, in normal
     * mode an app out to the home screen, for which the menu makes way.
     */
    public boolean onLongClick(View v) {
        // Phantoms are never dragged, and folders are not dragged in normal mode.
        if (((MenuItemView) v).isPhantom() || !(v.getTag() instanceof ApplicationInfo)
                || (mMode == 0 && v.getTag() instanceof UserFolderInfo)) {
            return false;
        }
        mLauncher.getDragLayer().startDragFromView(v, this, new LauncherDragInfo((ApplicationInfo) v.getTag()), 0);
        // In normal mode the menu closes so the home screen under it can take the drop. The
        // cleared mOpenFlag then makes onDropCompleted end the workspace's external drag.
        if (mMode == 0) {
            close();
            mLauncher.getWorkspace().reqExtStartDrag(v);
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastMotionX = x;
                mLastMotionY = y;
                if (getPageIndicatorArea(x, y) >= 0) {
                    mTouchState = TOUCH_INDICATOR;
                    // Holding the current page's icon turns the row into the seek bar.
                    mPageIndicator.enterSeekBarMode(x, y, false);
                } else {
                    // A touch that lands during a running snap is taken at once, so onTouchEvent
                    // can stop the snap.
                    mTouchState = mScroller.isAnimating() ? TOUCH_SCROLLING : TOUCH_REST;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Paging begins only after the finger has moved horizontally past the touch slop;
                // smaller moves stay with the item views as taps or long presses.
                if (mTouchState == TOUCH_REST && Math.abs(x - mDownX) > mTouchSlop) {
                    mTouchState = TOUCH_SCROLLING;
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_REST;
                break;
        }
        return mTouchState != TOUCH_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // The tracker is created lazily per gesture and released in endTouch.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mTouchState == TOUCH_SCROLLING) {
                    // A touch stops a running snap where it is.
                    mScroller.abort();
                    mNextScreen = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_INDICATOR) {
                    // While enterSeekBarMode returns true, the pages follow the finger's position
                    // on the indicator instead of its motion.
                    if (mPageIndicator.enterSeekBarMode(x, y, false)) {
                        setFastScrollFactor();
                        scrollTo(mPageIndicator.getTouchScrollOffset(x, y, true), 0);
                    }
                } else {
                    if (mTouchState == TOUCH_REST && Math.abs(x - mDownX) > mTouchSlop) {
                        mTouchState = TOUCH_SCROLLING;
                    }
                    if (mTouchState == TOUCH_SCROLLING) {
                        // Scroll is clamped to 0 through (pages - 1) * width; e.g. 3 pages 480 px
                        // wide allow 0 to 960. A finger moving left (x falling) scrolls toward
                        // later pages.
                        int max = Math.max(0, (getChildCount() - 1) * getWidth());
                        scrollTo(Math.max(0, Math.min(max, mScrollX + (int) mLastMotionX - x)), 0);
                    }
                }
                // The last x is updated on every move, including indicator moves, so that paging
                // after a state change starts from the current finger position.
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_INDICATOR) {
                    if (mPageIndicator.inSeekBarMode()) {
                        clearFastScrollFactor();
                        snapToScreen(nearestScreen());
                    } else {
                        // A plain tap on the indicator jumps to the page icon under the finger, if
                        // there is one.
                        mPageIndicator.resetFastScrollTimer();
                        int page = getPageIndicatorArea(x, y);
                        if (page >= 0) {
                            snapToScreen(page);
                        }
                    }
                } else if (mTouchState == TOUCH_SCROLLING) {
                    // Velocity is in px per second, capped at the system maximum. A fling right
                    // beyond SNAP_VELOCITY goes back a page and a fling left goes forward, both
                    // bounded by the first and last page; slower releases settle on the nearest
                    // page.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getXVelocity();
                    if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
                        snapToScreen(mCurrentScreen - 1);
                    } else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        snapToScreen(nearestScreen());
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_INDICATOR) {
                    clearFastScrollFactor();
                }
                // A cancelled gesture never leaves the pages between two screens.
                if (mTouchState != TOUCH_REST) {
                    snapToScreen(nearestScreen());
                }
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        mTouchState = TOUCH_REST;
        // The tracker is recycled so the next gesture starts with fresh samples.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private int nearestScreen() {
        int width = getWidth();
        // Picks the page that covers the centre of the view. With width 480 and scroll 700, (700 +
        // 240) / 480 gives page 1. With no width yet, the current page is kept.
        return width > 0 ? (mScrollX + width / 2) / width : mCurrentScreen;
    }

    @Override
    protected void snapToScreen(Interpolator interpolator, int whichScreen, int duration) {
        // The target is clamped, e.g. -1 becomes 0. The current page switches at the start of the
        // snap, so hit tests already use the target page while the scroll animates to whichScreen
        // * width.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mCurrentScreen = whichScreen;
        mNextScreen = whichScreen;
        showCurrentPageOnly();
        if (mPageIndicator != null) {
            mPageIndicator.centerCurrentPage(whichScreen);
            showPageIndicatorWhileMoving(duration);
        }
        mScroller.setInterpolator(interpolator);
        mScroller.start(mScrollX, whichScreen * getWidth(), duration);
        requestFrame();
    }

    @Override
    public void computeScroll() {
        // Once the scroller stops, the scroll is set once to exactly the target page and
        // mNextScreen is cleared. After an aborted snap mNextScreen is already -1, so the pages
        // stay where the touch stopped them.
        if (mScroller.isAnimating()) {
            scrollTo((int) mScroller.get(), 0);
        } else if (mNextScreen != -1) {
            scrollTo(mNextScreen * getWidth(), 0);
            mNextScreen = -1;
        }
    }

    /** A frame is requested too: the menu is drawn only through GL. */
    @Override
    public void invalidate() {
        super.invalidate();
        requestFrame();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every page is measured to exactly the menu's own size.
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthSpec, heightSpec);
        }
    }

    /** Pages side by side, one menu width each. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Scroll is reset to the current page only when no gesture or snap is running, so a
        // relayout never makes the pages jump mid-scroll.
        if (mTouchState == TOUCH_REST && !mScroller.isAnimating()) {
            scrollTo(mCurrentScreen * width, 0);
        }
        if (changed) {
            updatePageIndicator();
        }
    }

    //***********//
    // Edit mode
    //***********//

    /** 0 in normal mode, 1 in edit mode, animated between; the panel fades with it. */
    float getModeCylinderFactor() {
        return mModeFactor.get();
    }

    /**
     * Mode 1 starts editing: every item takes its normal position as edit position, the panel
     * shows, folders get delete badges and, unless the user asked not to, help dialog 1 shows.
     * Mode 0 from edit mode keeps the edit (save()).
     */
    public void enterNewMode(int mode) {
        if (mode == mMode) {
            return;
        }
        if (mode == 1) {
            // On entering edit mode every app and folder copies its normal position to its edit
            // position, so editing starts from the stored layout.
            for (ApplicationInfo app : mApps) {
                app.assignNormalToEdit();
            }
            mLauncher.getUserFolderModel().assignNormalToEdit();
            mLauncher.getLauncherManager().show();
            // A stored dontshowhelp1 other than 0 suppresses help dialog 1.
            if (getContext().getSharedPreferences("launchermanager", Context.MODE_PRIVATE).getInt("dontshowhelp1", 0) == 0) {
                mLauncher.showDialog(1);
            }
        } else {
            // save runs while mMode is still 1, so it copies the edit positions to the normal ones
            // before setMode switches modes.
            save();
        }
        setMode(mode);
    }

    /** Undoes the edit: the model's uncommitted changes, the edit positions and the panel. */
    public void cancelEdit() {
        if (mMode != 1) {
            return;
        }
        UserFolderModel model = mLauncher.getUserFolderModel();
        // The uncommitted folders are dropped before the edit positions are reset from the normal
        // ones, so the layoutItems call in setMode rebuilds the layout as it was before the edit.
        model.revert();
        for (ApplicationInfo app : mApps) {
            app.assignNormalToEdit();
        }
        model.assignNormalToEdit();
        LauncherManager lm = mLauncher.getLauncherManager();
        lm.forceClear(false);
        // Nothing is left to ask about, so the panel closes at once.
        lm.close(0);
        setMode(0);
    }

    private void setMode(int mode) {
        mMode = mode;
        // The animator runs toward 0 or 1, so the shrink animation follows the mode.
        mModeFactor.to(mode);
        if (mode == 0) {
            // In normal mode nothing stays a phantom and the panel is emptied. layoutItems then
            // places items by the new mode's positions and badge state.
            for (View item : mItemViews.values()) {
                ((MenuItemView) item).setPhantom(false);
            }
            mLauncher.getLauncherManager().forceClear(false);
        }
        layoutItems();
    }

    /**
     * Commits the edit and stores it: the model commits (added folders become folders, deleted
     * ones are emptied), in edit mode the edit positions become the normal ones, the folders are
     * written with their apps (UserFolderModel.saveToDB), then page and cell of every app in no
     * folder. All items are clean afterwards.
     */
    public void save() {
        UserFolderModel model = mLauncher.getUserFolderModel();
        // The model commits first, so the folder rows written below reflect the final set of
        // folders.
        model.commit();
        if (mMode == 1) {
            for (ApplicationInfo app : mApps) {
                app.assignEditToNormal();
            }
            model.assignEditToNormal();
        }
        SQLiteDatabase db = LauncherModel.getDatabase(getContext());
        // The callback always answers true, so the folder write never stops early.
        model.saveToDB(db, new UserFolderModel.FolderModelCanContinueCB() {
            public boolean canContinue() {
                return true;
            }
        });
        // Root positions are written in one transaction: either all rows update, or, if an
        // exception skips setTransactionSuccessful, none do.
        db.beginTransaction();
        try {
            for (ApplicationInfo app : mApps) {
                // Apps inside folders are skipped here; saveToDB writes them with their folders.
                if (model.getContainingFolderFromModel(app) == null) {
                    writePosition(db, app);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Every app is marked clean, including apps in folders.
        for (ApplicationInfo app : mApps) {
            app.markAsClean();
        }
    }

    /** An app in no folder: its page and cell at the menu's root. */
    private static void writePosition(SQLiteDatabase db, ApplicationInfo info) {
        // An id of -1 has no row to update, so the app is skipped.
        if (info.id == -1) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("page", info.getPageNum());
        values.put("cell", info.getCellNum());
        // parent_id -1 stores the app at the menu's root, outside any folder.
        values.put("parent_id", -1);
        db.update("menu_item", values, "_id=?", new String[] { Long.toString(info.id) });
    }

    /** Answer Yes to the make-folder dialog: a new folder with the panel's apps, in the first free cell. */
    public void createFolderWithFolderItems(Object unused, UserFolderInfo items) {
        UserFolderInfo folder = mLauncher.getUserFolderModel().createUserFolderInfo(-1, false);
        // A copy is iterated, so changes to items' contents during the loop cannot disturb it.
        for (ApplicationInfo app : new ArrayList<ApplicationInfo>(items.getContents())) {
            folder.add(app, false);
        }
        placeNewFolder(folder);
    }

    /** Answer Yes to the make-page dialog: the panel's items fill page index (and the next ones). */
    public void createPageWithPageFolderItems(UserFolderInfo items, int index) {
        // Items take consecutive slots from the first cell of page index. With index 2 the first
        // item goes to page 2, cell 0, and items past CELLS spill onto page 3. When another item
        // already holds one of these slots, whichever comes first in layoutItems' order keeps it
        // and the other is appended.
        int slot = index * AppMenu.CELLS;
        for (ApplicationInfo info : items.getContents()) {
            moveItemTo(info, slot / AppMenu.CELLS, slot % AppMenu.CELLS);
            slot++;
            View item = findItemView(info);
            if (item != null) {
                ((MenuItemView) item).setPhantom(false);
            }
        }
        layoutItems();
    }

    /** The panel's make-folder icon asks for an empty folder. */
    void onAddDefaultFolder(View v) {
        placeNewFolder(mLauncher.getUserFolderModel().createUserFolderInfo(-1, false));
    }

    /** Puts a new (uncommitted) folder in the first free cell of the pages. */
    private void placeNewFolder(UserFolderInfo folder) {
        // The rebuild takes its apps off the pages and puts the folder after the last item.
        layoutItems();
        // slot is the cell where the rebuild appended the folder. The first page with a free cell
        // is checked, and its free cell is used when it lies earlier, e.g. a gap left by the
        // folder's apps. When no page has a free cell, the folder stays at the end.
        int slot = itemPage(folder) * AppMenu.CELLS + itemCell(folder);
        for (int p = 0; p < getChildCount(); p++) {
            int cell = ((AppMenu) getChildAt(p)).findFreeCell();
            if (cell >= 0) {
                if (p * AppMenu.CELLS + cell < slot) {
                    moveItemTo(folder, p, cell);
                    layoutItems();
                }
                return;
            }
        }
    }

    /**
     * Takes back an item from the panel (the view may be the panel's or a new one): its phantom
     * becomes an item of the current page again, in its own cell when it is on that page, else
     * in the first free one, flying there from the point from (drag layer coordinates). False when
     * the current page has no free cell.
     */
    public boolean unPhanToMMWithAnim(MenuItemView view, PointF from, Object unused1, Object unused2) {
        if (!(view.getTag() instanceof ApplicationInfo) || getChildCount() == 0) {
            return false;
        }
        ApplicationInfo info = (ApplicationInfo) view.getTag();
        AppMenu page = (AppMenu) getChildAt(mCurrentScreen);
        View item = findItemView(info);
        // The item keeps its own cell when its view is already on the current page; otherwise the
        // page's first free cell is used.
        int cell = item != null && item.getParent() == page ? page.getCellOf(item) : page.findFreeCell();
        if (cell < 0) {
            return false;
        }
        if (item == null) {
            // A detached panel view is adopted; a view still held by the panel gets a new menu
            // copy instead.
            item = view.getParent() == null ? view : makeItemView(info, page);
            mItemViews.put(info, item);
        } else {
            // When a menu view already exists, a detached panel view of a folder is unregistered,
            // so the folder keeps only the menu's view.
            if (item != view && view.getParent() == null && info instanceof UserFolderInfo) {
                ((UserFolderInfo) info).removeFolderView(view);
            }
            if (item.getParent() != page) {
                ((AppMenu) item.getParent()).removeItem(item);
            }
        }
        if (item.getParent() == null) {
            page.addItem(item, cell);
        }
        // The position is written in the current mode's set, so in edit mode it stays uncommitted
        // until save.
        moveItemTo(info, mCurrentScreen, cell);
        ((MenuItemView) item).setPhantom(false);

        updateScaledRect();
        float scale = mScaledRect.width() / Math.max(1, getWidth());
        Point to = new Point();
        page.getCellPosition(cell, to);
        // The cell's point is shifted by the page's offset from the scroll, scaled like the drawn
        // pages and placed in the scaled rect. With scale 0.8, rect left 48, the page at the
        // scroll and cell x 100, the flight ends at x = 48 + 80 = 128.
        PointF dst = new PointF(mScaledRect.left + (page.getLeft() - mScrollX + to.x) * scale,
                mScaledRect.top + to.y * scale);
        if (mUnPhanAnim.isEmpty()) {
            // The listener is set when the first flight is added.
            mUnPhanAnim.setListener(mUnPhanListener);
        }
        mUnPhanAnim.addAnim(item, (GLSurfaceViewGroup.DispatchDrawGL) item, item, null, from, dst, UNPHAN_DURATION);
        // Until the animation ends the item is drawn only in flight, not in its cell.
        mFlyingViews.add(item);
        requestLayout();
        requestFrame();
        return true;
    }

    //***************//
    // Drag and drop
    //***************//

    /**
     * Drags app out of the open menu folder that has just closed. The folder is the drag source:
     * it takes the app out of its folder (uncommitted) and hands the end of the drag to
     * onDropCompleted here.
     */
    void dragFromFolder(UserFolder folder, Point screenPos, ApplicationInfo app, View view) {
        mFolderDragSource = folder;
        mFolderDragApp = app;
        DragLayer dragLayer = mLauncher.getDragLayer();
        int[] loc = new int[2];
        // The screen position becomes a drag layer position by subtracting the layer's own screen
        // location.
        dragLayer.getLocationOnScreen(loc);
        dragLayer.startDragFromPosition(view, folder, new LauncherDragInfo(app), 0,
                new PointF(screenPos.x - loc[0], screenPos.y - loc[1]));
    }

    public void onPreDragStart(View view, int dragAction) {
        mDragView = view;
        // The drag layer takes the touch from here on; the item never sees its release.
        view.setPressed(false);
        // Only drag action 0 hides the source view; onDragEnd shows it again.
        if (dragAction == 0) {
            view.setVisibility(INVISIBLE);
        }
    }

    /**
     * The dragged item stays here as a phantom once a panel icon took it. A null view means the
     * app dragged out of a folder: it gets its place on the pages first.
     */
    void phantomizeDragView(View view) {
        if (view == null && mFolderDragApp != null) {
            // The app was in a folder and had no view; the rebuild places it, since the folder
            // drag took it out of the folder.
            layoutItems();
            view = findItemView(mFolderDragApp);
        }
        if (view instanceof MenuItemView) {
            ((MenuItemView) view).setPhantom(true);
        }
    }

    /**
     * Ends a drag of a menu item or of an app out of a folder. An app out of a folder that no
     * part of the menu took goes back into its folder. In normal mode a drop into the menu is
     * stored at once.
     */
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset, boolean success, Object dragInfo) {
        if (!mOpenFlag) {
            // The app went out to the home screen.
            mLauncher.getWorkspace().reqExtEndDrag();
        }
        // A drop taken by one of the panel's targets leaves the dragged menu item behind as a
        // phantom.
        if (success && mDragView != null && mLauncher.getLauncherManager().hasDropTarget(target)) {
            phantomizeDragView(mDragView);
        }
        boolean inMenu = success && (target == this || target instanceof UserFolderItemView);
        // A folder app that was dropped anywhere else, or not dropped at all, goes back into its
        // source folder uncommitted.
        if (mFolderDragSource != null && !inMenu) {
            ((UserFolderInfo) mFolderDragSource.mInfo).add(mFolderDragApp, false);
        }
        // The rebuild comes before the save, so positions that layoutItems assigned to appended
        // items are stored as well.
        onDragEnd();
        if (mSaveAfterDrop && mMode == 0) {
            save();
        }
        mSaveAfterDrop = false;
    }

    /** Clears the drag: the dragged view shows again and the pages are rebuilt from the model. */
    void onDragEnd() {
        cancelDragOverDelayed("MenuManager onDragEnd");
        // The pending edge page turn is cancelled, so a page change cannot fire after the drag is
        // over.
        if (mDragView != null) {
            mDragView.setVisibility(VISIBLE);
            mDragView = null;
        }
        mFolderDragSource = null;
        mFolderDragApp = null;
        // The rebuild applies the position onDrop set, or restores the old layout when nothing
        // moved.
        layoutItems();
    }

    /**
     * An app out of an open folder was dropped on another folder's icon: once the drag has ended
     * the menu is back in its normal state, the move stored (in edit mode it waits for Save).
     */
    void switchToNormalModeDelayed() {
        mSaveAfterDrop = true;
    }

    /** A menu item, or an app dragged out of a menu folder, onto the current page. */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return isOpened() && (source == this || (source != null && source == mFolderDragSource))
                && dragInfo instanceof LauncherDragInfo
                && ((LauncherDragInfo) dragInfo).getDraggingItemInfo() instanceof ApplicationInfo
                && dropCell(x, y) >= 0;
    }

    /** The item takes the cell under the point, or the page's first free cell when that one is taken. */
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        int cell = dropCell(x, y);
        if (cell < 0) {
            return false;
        }
        // Only the position changes here. onDragEnd rebuilds the pages, and the flag makes
        // onDropCompleted store the move in normal mode.
        moveItemTo((ApplicationInfo) ((LauncherDragInfo) dragInfo).getDraggingItemInfo(), mCurrentScreen, cell);
        mSaveAfterDrop = true;
        return true;
    }

    private int dropCell(int x, int y) {
        AppMenu page = (AppMenu) getChildAt(mCurrentScreen);
        if (page == null) {
            return -1;
        }
        PointF p = toMenuPoint(x, y);
        // The drag layer point is mapped into the menu, then into the current page by adding the
        // scroll and subtracting the page's left edge.
        int cell = page.cellAt((int) p.x + mScrollX - page.getLeft(), (int) p.y);
        View occupant = page.getItemAt(cell);
        // The dragged item's own cell counts as free, so dropping in place works. A cell taken by
        // another item falls back to the page's first free cell, and a negative result refuses the
        // drop.
        return occupant == null || occupant == mDragView ? cell : page.findFreeCell();
    }

    /** A drag layer point mapped into the (unscaled) menu. */
    private PointF toMenuPoint(int x, int y) {
        // The rect is refreshed first, so the mapping follows the mode animation as it is drawn
        // now.
        updateScaledRect();
        return SamsungUtils.mapPtToRect(new PointF(x, y), mScaledRect, new RectF(0, 0, getWidth(), getHeight()));
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    /** Held near the left or right edge, the drag turns the page after a delay. */
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        dragOverEdge(toMenuPoint(x, y).x, "MenuManager onDragOver");
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        cancelDragOverDelayed("MenuManager onDragExit");
    }

    public void getDropHitRect(Rect outRect) {
        getHitRect(outRect);
    }

    //*********//
    // Drawing
    //*********//

    /**
     * Where the pages are drawn, in the parent's (drag layer) coordinates: the menu's rect, which
     * edit mode shrinks about its top centre so that the pages end above the panel.
     */
    @Override
    public RectF getCurrentScaledRect() {
        updateScaledRect();
        return mScaledRect;
    }

    private void updateScaledRect() {
        float scale = 1;
        int height = getHeight();
        LauncherManager lm = mLauncher == null ? null : mLauncher.getLauncherManager();
        if (height > 0 && lm != null) {
            // fit is the share of the height left above the panel, never below MIN_EDIT_SCALE;
            // e.g. height 800 with a 240 px panel gives 0.7. The mode factor blends from 1 to fit,
            // so at factor 0.5 the scale is 0.85.
            float fit = Math.max(MIN_EDIT_SCALE, (height - lm.getHeight()) / (float) height);
            scale = 1 - getModeCylinderFactor() * (1 - fit);
        }
        // The pages shrink about the top centre: with width 480 and scale 0.7, left is getLeft() +
        // 72 and the top stays.
        float left = getLeft() + getWidth() * (1 - scale) / 2;
        mScaledRect.set(left, getTop(), left + getWidth() * scale, getTop() + height * scale);
    }

    /**
     * Draws the visible pages (the current one, and its neighbours while scrolling) with their
     * background, border (in edit mode) and items, then the page indicator and the items flying
     * back from the panel. The canvas comes translated by the scroll the frame was laid out with.
     */
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // The canvas was translated by this scroll value before computeScroll moves it, so later
        // translations add it back and subtract the new one.
        int drawnScrollX = mScrollX;
        computeScroll();
        // Page borders show in edit mode and while the seek bar scrolls; reading the factors
        // lets their animations end.
        float border = Math.max(getModeCylinderFactor(), getCylinderAnimationFactor());
        // Any running animation asks for another frame.
        boolean more = mScroller.isAnimating() || mModeFactor.isAnimating() || isCylinderAnimating();
        int width = getWidth();
        updateScaledRect();
        float scale = mScaledRect.width() / Math.max(1, width);

        canvas.save();
        // The layout scroll is undone and the origin is moved to the scaled rect relative to the
        // menu's position, then the scale is applied, so pages and items are drawn at their layout
        // coordinates.
        canvas.translate(drawnScrollX + mScaledRect.left - getLeft(), mScaledRect.top - getTop());
        canvas.scale(scale, scale);
        if (scale != 1) {
            // Touches on the shrunk pages reach the items at their layout positions.
            canvas.addTransRefSelf(this);
        }
        canvas.translate(-mScrollX, 0);
        for (int i = 0; i < getChildCount(); i++) {
            AppMenu page = (AppMenu) getChildAt(i);
            // Only pages that overlap the viewport are drawn: one at rest, two while scrolling.
            if (page.getRight() <= mScrollX || page.getLeft() >= mScrollX + width) {
                continue;
            }
            canvas.save();
            canvas.translate(page.getLeft(), page.getTop());
            drawPageBackground(canvas, 1.0f);
            if (border > 0) {
                drawPageBorder(canvas, border);
            }
            for (int c = 0; c < page.getChildCount(); c++) {
                View item = page.getChildAt(c);
                // Hidden views, such as the item being dragged, and items still in flight are not
                // drawn in their cells.
                if (item.getVisibility() != VISIBLE || mFlyingViews.contains(item)) {
                    continue;
                }
                canvas.save();
                canvas.translate(item.getLeft(), item.getTop());
                // Items that are still animating keep the frames coming.
                more |= ((GLSurfaceViewGroup.DispatchDrawGL) item).dispatchDrawGL(canvas);
                canvas.restore();
            }
            canvas.restore();
        }
        canvas.restore();

        if (mPageIndicator != null) {
            canvas.save();
            // The indicator cancels only the difference between the two scroll values, so it stays
            // fixed on screen while the pages move.
            canvas.translate(drawnScrollX - mScrollX, 0);
            more |= mPageIndicator.draw(canvas, mScrollX);
            canvas.restore();
        }

        // The flying items move in drag layer coordinates.
        canvas.save();
        // The flights are drawn unscaled, in drag layer coordinates, after the pages, so they
        // appear above them.
        canvas.translate(drawnScrollX - getLeft(), -getTop());
        more |= mUnPhanAnim.drawGL(canvas);
        canvas.restore();
        // True asks the GL view for another frame.
        return more;
    }
}
