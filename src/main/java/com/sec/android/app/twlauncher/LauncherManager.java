/*
 * Runs a bottom panel with two drop folders: one whose contents become a new folder and one whose
 * contents become a new page. Each icon's tag holds a UserFolderInfo, paired with a
 * LauncherManagerFolderView that lists the contents while open. onFinishInflate wires the child
 * views, and setLauncher must run after it to fetch the Launcher, MenuManager and preferences and
 * to install fresh empty infos, since most methods cast both tags to UserFolderInfo. Closing
 * passes through ensureAllIsSaved, which may show a dialog and park a runnable for dialogRes to
 * run once the user answers. All drawing goes through dispatchDrawGL, shifted up by the panel's
 * own height, and setFrame, getDropHitRect and getChildViewLocationF use the same offset.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.HashMap;

import samsung.tw4.nextgen.R;

public class LauncherManager extends LinearLayout implements View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, DragSource, DropTarget, GLSurfaceViewGroup.DispatchDrawGL, LauncherManagerFolderView.ActionListener {
     
    private UserFolderItemView mMakeFolderFolder;
    private LauncherManagerMakePageFolder mMakePageFolder;
    private LauncherManagerFolderView mMakeFolderView;
    private LauncherManagerFolderView mMakePageView;
    private Launcher mLauncher;
    private MenuManager mMenuManager;
    private SharedPreferences mPrefs;
    /**
     * Action parked by ensureAllIsSaved while a save dialog is up; dialogRes runs it once and
     * clears it, and it stays null when no dialog is pending.
     */
    private Runnable mDlgResRunnable;
    /**
     * Pixel sizes read once in init and passed to every FolderDrawable built for the two icons;
     * the folder icon uses the folder X offset and the page icon the page X offset.
     */
    private float mAddFolderOffsetX;
    private float mAddPageOffsetX;
    private float mFolderOffsetY;
    private float mPreviewIconSize;
    private float mPreviewIconXGap;
    private float mPreviewIconYGap;
    private float mPreviewIconYOffset;
    private int mItemCountColor;
    private Resources mRes;
    private boolean mShowHelp = true;
    /**
     * Created in setLauncher and drawn bottom-aligned behind the children in dispatchDrawGL.
     */
    private GLCanvas.ResourceSurface mLauncherManagerBackground = null;
    /**
     * Menu items registered as extra views on the two folder infos, so they are synced along with
     * the icons and folder views.
     */
    private MenuItem mEmptyFolderMenu = null;
    private MenuItem mEmptyPageMenu = null;
    /**
     * Set by a long-press DPAD_CENTER event and cleared on the matching ACTION_UP, so the up event
     * can choose between the long-press action and a plain open/close toggle.
     */
    private boolean isDpadCenterLongPress = false;

    public LauncherManager(Context context )
    {
        super( context );
        mDlgResRunnable = null;
        init();
    }

    public LauncherManager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mDlgResRunnable = null;
        init();
    }

    private void init()
    {
        mRes = this.getResources();
        mAddFolderOffsetX = mRes.getDimensionPixelSize(R.dimen.launcher_manager_add_folder_x_offset);
        mAddPageOffsetX = mRes.getDimensionPixelSize(R.dimen.launcher_manager_add_page_x_offset);
        mFolderOffsetY = mRes.getDimensionPixelSize(R.dimen.launcher_manager_y_offset);
        mPreviewIconSize = mRes.getDimensionPixelSize(R.dimen.launcher_manager_preview_icon_size);
        mPreviewIconXGap = mRes.getDimensionPixelSize(R.dimen.launcher_manager_preview_icon_x_gap);
        mPreviewIconYGap = mRes.getDimensionPixelSize(R.dimen.launcher_manager_preview_icon_y_gap);
        mPreviewIconYOffset = mRes.getDimensionPixelSize(R.dimen.launcher_manager_preview_icon_y_offset);
        mItemCountColor = mRes.getColor(R.color.launcher_manager_item_count);
    }

    @Override
    protected void onFinishInflate() {
        // Only the make-folder icon gets the key listener, so onKey's DPAD handling applies to it
        // alone; both icons get click and long-click handling.
        mMakeFolderView = (LauncherManagerFolderView) findViewById(R.id.new_folder_view);
        mMakeFolderView.setActionListener(this);
        mMakePageView = (LauncherManagerFolderView) findViewById(R.id.new_page_view);
        mMakePageView.setActionListener(this);
        mMakeFolderFolder = (UserFolderItemView) findViewById(R.id.new_folder_folder);
        mMakeFolderFolder.setDrawBadgeCountOn(false);
        mMakeFolderFolder.setOnKeyListener(this);
        mMakeFolderFolder.setOnLongClickListener(this);
        mMakeFolderFolder.setOnClickListener(this);
        mMakeFolderFolder.setHighlightBitmap(R.drawable.makefoldericon_f);
        mMakePageFolder = (LauncherManagerMakePageFolder) findViewById(R.id.new_page_folder);
        mMakePageFolder.setDrawBadgeCountOn(false);
        mMakePageFolder.setOnLongClickListener(this);
        mMakePageFolder.setOnClickListener(this);
        mMakePageFolder.setHighlightBitmap(R.drawable.makepageicon_f);
        mMakePageFolder.setFoldersAllowed(true);
    }

    /**
     * True only for the two folder icons; the panel itself refuses every drop through acceptDrop
     * and onDrop.
     */
    public boolean hasDropTarget(Object dropTarget) {
        if ((dropTarget == mMakeFolderFolder) || (dropTarget == mMakePageFolder)) {
            return true;
        }
        return false;
    }
    
    /**
     * Ignores a null view, a null item or a tag that is not a UserFolderInfo.
     */
    private void removeMenuItem(UserFolderItemView aItemView, MenuItem aMenuItem) {
        if (aItemView != null && aMenuItem != null) {
            Object tag = aItemView.getTag();
            if (tag != null && tag instanceof UserFolderInfo) {
                UserFolderInfo info = (UserFolderInfo)tag;
                info.removeFolderView(aMenuItem);
            }
        }
    }
    
    private void addMenuItem(UserFolderItemView aItemView, MenuItem aMenuItem) {
        if (aItemView != null && aMenuItem != null) {
            Object tag = aItemView.getTag();
            if (tag != null && tag instanceof UserFolderInfo) {
                UserFolderInfo info = (UserFolderInfo)tag;
                info.addFolderView(aMenuItem);
            }
        }
    }

    /**
     * Old items are detached from the current infos before the new ones are stored and attached,
     * so a replaced item stops being synced. setMakeFolderInfo and setMakePageInfo also register
     * these fields, so later fresh infos pick up the current items.
     */
    public  void setMenuItem(MenuItem aEmptyFolderMenu, MenuItem aEmptyPageMenu)
    {
        removeMenuItem(mMakeFolderFolder, mEmptyFolderMenu);
        removeMenuItem(mMakePageFolder, mEmptyPageMenu);
        mEmptyFolderMenu = aEmptyFolderMenu;
        mEmptyPageMenu = aEmptyPageMenu;
        addMenuItem(mMakeFolderFolder, mEmptyFolderMenu);
        addMenuItem(mMakePageFolder, mEmptyPageMenu);
    }

    /**
     * Stores 1 or 0 under "dontshowhelp1"; it does nothing until setLauncher has opened the
     * preferences.
     */
    public void help1DlgRes(boolean aDontShow)
    {
        if(mPrefs != null)
        {
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putInt("dontshowhelp1", aDontShow?1:0);
            editor.commit();
        }
    }

    public void show() {        
        setVisibility(View.VISIBLE);
    }

    /**
     * Left empty because the normal pass draws nothing here; the content is drawn only in
     * dispatchDrawGL.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {}

    /**
     * Shifts the hit rect up by the panel height to match the upward translate in dispatchDrawGL.
     * With a height of 120 and a laid-out top of 800, the rect becomes 680..800.
     */
    @Override
    public void getDropHitRect(Rect outRect) {
        super.getHitRect(outRect);
        int height = getHeight();
        outRect.top -= height;
        outRect.bottom -= height;
    }
    
    /**
     * Asks the GL surface for a new frame instead of invalidating through the view tree, since the
     * view draws only in dispatchDrawGL.
     */
    @Override
    public void invalidate() {
        GLSurfaceViewGroup.requestFrame(this);
    }

    private int getDesiredY() {
        // Assumes the context is a Launcher; the drag layer's measured height is the Y at which
        // the panel is laid out.
        return ((Launcher)getContext()).getDragLayer().getMeasuredHeight();
    }

    /**
     * Ignores the given top and puts the top edge at the drag layer's bottom, keeping the height.
     * With the drag layer 800 tall and a requested frame of 600..720, the frame becomes 800..920;
     * the GL translate and hit rect then pull it back to 680..800, flush with the bottom.
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        int y = getDesiredY();
        int height = bottom - top;
        return super.setFrame(left, y, right, y + height);
    }    

    /**
     * Consumes Back only while a folder view is showing, closing both; otherwise the key is left
     * to the caller.
     */
    public boolean handleBackKey() {
        if (mMakeFolderView.isShown() || mMakePageView.isShown()) {
            onDismiss(null);
            return true;
        }
        
        return false;   
    }

    /**
     * Stores the runnable before checking. Dialog 10 is shown when both folders hold items, 8 when
     * only the folder does and 9 when only the page does, and false tells the caller to wait for
     * dialogRes. When both are empty, the runnable is dropped without running and true means the
     * caller goes on at once.
     */
    private boolean ensureAllIsSaved(Runnable aDlgResRunnable) {
        UserFolderInfo folderItems = 
            (UserFolderInfo) mMakeFolderFolder.getTag();
        UserFolderInfo pageItems = 
            (UserFolderInfo) mMakePageFolder.getTag();
        mDlgResRunnable=aDlgResRunnable;
        boolean pageItemsExist = pageItems.getSize()>0;
        boolean folderItemsExist = folderItems.getSize()>0;
        if(folderItemsExist && pageItemsExist) {
            mLauncher.showDialog(10);
            return false;
        }
        else if(folderItemsExist) {
            mLauncher.showDialog(8);
            return false;
        }
        else if(pageItemsExist) {
            mLauncher.showDialog(9);
            return false;
        }
        mDlgResRunnable = null;
        return true;
    }

    /**
     * On yes, the page is appended at index getChildCount (after the last existing page) and the
     * folder is created from the folder items; id 10 does both. save runs whenever a MenuManager
     * exists. On no, both folders are emptied, with optional animation back to the menu. The
     * parked runnable runs in every case, even when the MenuManager is null.
     */
    public void dialogRes(int aId, boolean aYes, boolean aAnimate)
    {
        if(aYes==true)
        {
            MenuManager mgr = mLauncher.getMenuManager();
            UserFolderInfo folderItems = 
                (UserFolderInfo) mMakeFolderFolder.getTag();
            UserFolderInfo pageItems = 
                (UserFolderInfo) mMakePageFolder.getTag();            
            if(mgr!=null)
            {
                switch(aId)
                {
                    case 9:
                        mgr.createPageWithPageFolderItems(pageItems,
                                mgr.getChildCount());
                        break;
                    case 8:
                        mgr.createFolderWithFolderItems(null, folderItems);
                        break;
                    case 10:
                        mgr.createPageWithPageFolderItems(pageItems,
                                mgr.getChildCount());
                        mgr.createFolderWithFolderItems(null, folderItems);
                        break;
                    default:
                        break;
                }
                mgr.save();
            }
        }
        else
        {
            emptyNewFolder(aAnimate);
            emptyPageFolder(aAnimate);
        }
        if(mDlgResRunnable!=null)
        {
            mDlgResRunnable.run();
            mDlgResRunnable = null;
        }
    }
    
    /**
     * Empties both folders without a dialog and without touching any parked runnable.
     */
    public void forceClear(boolean animate)
    {
        emptyNewFolder(animate);
        emptyPageFolder(animate);
    }

    /**
     * Handles only ApplicationInfo drags that came out of one of the two folder views. The folder
     * view is searched first, then the page view, and that view's tag is the info the item is
     * removed from. A drop inside the panel leaves the item in place.
     */
    @Override
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset, boolean success, Object dragInfo) {
        ApplicationInfo appInfo = null;
        if (dragInfo instanceof LauncherDragInfo) {
            ItemInfo itemInfo = ((LauncherDragInfo)dragInfo).getDraggingItemInfo();
            if (itemInfo instanceof ApplicationInfo) {
                appInfo = (ApplicationInfo)itemInfo;
            }
        }

        if (appInfo != null) {
            // First we check mMakeFolderView.
            LauncherManagerFolderView folderView = mMakeFolderView;
            View appView = folderView.getViewForAppInfo(appInfo);
            if (appView == null) {
                // If we cant find the app info in mMakeFolderView, so will also check mMakePageView.
                folderView = mMakePageView;
                appView = folderView.getViewForAppInfo(appInfo);
            }

            if (appView != null && appView instanceof MenuItemView) {
                MenuItemView itemView = (MenuItemView)appView;
                Rect myRect = new Rect();
                getDropHitRect(myRect);
                boolean droppedInMe = myRect.contains((int)x, (int)y);

                if (!droppedInMe) {
                    // Top-left corner of the dragged view, found by subtracting the grab offset
                    // from the drop point.
                    PointF loc = new PointF(x - xOffset, y - yOffset);

                    // Check for drop into ApplicationMenu or AppShortcutZone
                    RectF mmScaledRect = mMenuManager.getCurrentScaledRect();
                    if (mmScaledRect != null) {
                        // When the MenuManager is drawn scaled, maps the point from its full-size
                        // bounds into the scaled rect it currently occupies.
                        loc = SamsungUtils.mapPtToRect(loc, new RectF(0, 0, mMenuManager.getWidth(), mMenuManager.getHeight()), mmScaledRect);
                    }

                    // Stays true when the MenuManager accepts the item; otherwise it becomes the
                    // app shortcut zone's answer, or false if there is no zone.
                    boolean unPhanRes = true;
                    
                    if (mMenuManager.unPhanToMMWithAnim(itemView, loc, null, null) == false) {
                        // If unphan to MM has failed, try unphan to ASZ.
                        AppShortcutZone asz = mLauncher.getAppShortcutZone();
                        unPhanRes = (asz == null ? false : asz.unPhanToASZWithAnim(itemView, loc, null, null));
                    }

                    // The item leaves the folder only after some target accepted it, so a refused
                    // drop leaves it listed.
                    if (unPhanRes) {
                        Object tagInfo = folderView.getTag();
                        if (tagInfo != null && tagInfo instanceof UserFolderInfo) {
                            UserFolderInfo folderInfo = (UserFolderInfo)tagInfo;
                            folderInfo.remove(appInfo, false);
                        }
                    }
                }
            }
        }    
        
        // Always runs, restoring the folder views' children and re-enabling drag and drop on both
        // icons, which onItemLongClick had disabled.
        mMakeFolderView.setChildState(View.VISIBLE);
        mMakePageView.setChildState(View.VISIBLE);
        mMakeFolderFolder.setDragDropEnabled(true);
        mMakePageFolder.setDragDropEnabled(true);
        
        if (!success)
            mLauncher.getMenuManager().onDragEnd();        
    }

    @Override
    public void onPreDragStart(View aView, int aDragAction) {
        // Action 0 comes from onItemLongClick, so a dragged list item is hidden while it moves.
        // Action 1 comes from onLongClick, so a dragged folder icon stays visible.
        if (aDragAction == 0) {
            aView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes the Launcher from the view's context, not from the argument. It needs the views found
     * in onFinishInflate, and it installs fresh empty infos without animation, which every later
     * tag cast relies on.
     */
    public void setLauncher(Launcher aLauncher) {
        mLauncher = (Launcher)getContext();
        mMenuManager = mLauncher.getMenuManager();
        mMakeFolderFolder.setLauncher(mLauncher);
        mMakePageFolder.setLauncher(mLauncher);
        mPrefs = mLauncher.getSharedPreferences("launchermanager", Context.MODE_PRIVATE);
        emptyNewFolder(false);
        emptyPageFolder(false);
        mLauncherManagerBackground =
            new GLCanvas.ResourceSurface(mContext.getResources(), R.drawable.bottompanel);        
    }

    /**
     * Every DPAD_CENTER event is consumed, including the down events that only update the
     * long-press flag; other keys return false. On the up after a long press, the MenuManager adds
     * a default folder, but only for the make-folder icon; a short press toggles the folder view.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.isLongPress())
                isDpadCenterLongPress = true;

            if (isDpadCenterLongPress && event.getAction() == KeyEvent.ACTION_UP) {
                isDpadCenterLongPress = false;
                Object tag = v.getTag();
               if (tag instanceof UserFolderInfo && v==mMakeFolderFolder){
                    mMenuManager.onAddDefaultFolder(v);
                }
                result = true;
            }
            else if (!isDpadCenterLongPress && event.getAction() == KeyEvent.ACTION_UP) {
                openCloseFolderPage(v);
                result = true;
            }
            else
                result = true;
        }

        return result;
    }
    
    /**
     * Toggles by icon: if that icon's folder view is visible, both are closed, otherwise that one
     * is opened.
     */
    public void openCloseFolderPage(View aView) {
        if ((aView == mMakeFolderFolder && mMakeFolderView.getVisibility() == View.VISIBLE) ||
            (aView == mMakePageFolder && mMakePageView.getVisibility() == View.VISIBLE)) {            
            onDismiss(aView == mMakeFolderFolder ? mMakeFolderView : mMakePageView);
        }
        else {
            openFolderView(aView);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Drags the folder icon itself with action 1, so the icon's tag must be an ItemInfo.
        mLauncher.getDragLayer().startDragFromView(v, this, new LauncherDragInfo((ItemInfo)v.getTag()), 1);
        return true;
    }

    @Override
    public void onClick(View aView)
    {
        openCloseFolderPage(aView);
    }

    /**
     * Reopens whichever view's info still says opened, checking the make-folder first, so at most
     * one view is restored.
     */
    public void restoreSelf() {
        UserFolderInfo folderInfo = (UserFolderInfo) mMakeFolderFolder.getTag();
        if (folderInfo.isOpened()) {
            openFolderView(mMakeFolderFolder);
        }
        else {
            UserFolderInfo pageInfo = (UserFolderInfo) mMakePageFolder.getTag();
            if (pageInfo.isOpened()) {
                openFolderView(mMakePageFolder);
            }
        }
    }
    
    /**
     * Does nothing while the panel is hidden. Both views are closed first, so at most one is open.
     * setOpened and syncAllViews then refresh every view registered on that info.
     */
    private void openFolderView(View aView) {
        if (getVisibility() == View.VISIBLE) {
            closeAllOpenFolderViews();

            if (aView == mMakeFolderFolder) {
                mMakeFolderView.setVisibility(View.VISIBLE);
                UserFolderInfo info = (UserFolderInfo) mMakeFolderFolder.getTag();
                info.setOpened(true);
                info.syncAllViews();
            }
            if (aView == mMakePageFolder) {
                mMakePageView.setVisibility(View.VISIBLE);
                UserFolderInfo info = (UserFolderInfo) mMakePageFolder.getTag();
                info.setOpened(true);
                info.syncAllViews();  
            }

            requestLayout();
        }
    }

    private PointF getChildViewLocationF(View aView) {
        int[] pos = new int[2];
        aView.getLocationOnScreen(pos);
        // Screen position moved up by the panel height, the same shift the GL drawing applies, so
        // animations start where the icon is seen.
        return new PointF(pos[0], pos[1] - getHeight());
    }

    /**
     * Builds a new item view in the current AppMenu screen for each item and animates it from the
     * icon into the MenuManager, or into the shortcut zone if that fails. Items are not removed
     * from the info; the empty methods replace the whole info afterwards. If both targets refuse,
     * that item gets no animation.
     */
    private void unPhanItemsInFolderIcon(UserFolderItemView aFolderIcon) {
        Object tag = aFolderIcon.getTag();
        if (tag != null && tag instanceof UserFolderInfo) {
            UserFolderInfo info = (UserFolderInfo)tag;
            //point to the folder icon
            PointF folderPosition = getChildViewLocationF(aFolderIcon);
            for (int i = 0; i < info.getSize(); i++) {
                ApplicationInfo appInfo = info.getItemAt(i);
                // Casts the current MenuManager screen to AppMenu, so the current child must be
                // one.
                AppMenu curMenu = (AppMenu)mMenuManager.getChildAt(mMenuManager.getCurrentScreenIndex());
                MenuItemView itemView = (MenuItemView)mMenuManager.makeItemView(appInfo, curMenu);
                //Animate menu item view collapsing from folder icon to MM or ASZ
                if (mMenuManager.unPhanToMMWithAnim(itemView, folderPosition, null, null) == false) {
                    //If unphan to MM has failed, try unphan to ASZ.
                    AppShortcutZone asz = mLauncher.getAppShortcutZone();
                    if (asz != null) {
                        asz.unPhanToASZWithAnim(itemView, folderPosition, null, null);
                    }
                }
            }
        }
    }

    /**
     * Deferred form of close's immediate path that also switches the MenuManager to the requested
     * mode once the user has answered the dialog.
     */
    private class CloseCallback implements Runnable {
        public CloseCallback(int aNewMode)
        {
            mNewMode = aNewMode;
        }
        @Override
        public void run()
        {
            setVisibility(View.GONE);
            onDismiss(null);
            mLauncher.getMenuManager().enterNewMode(mNewMode);
        }
        private int mNewMode;
    }

    /**
     * On the dialog path, CloseCallback hides the panel and enters the new mode only after the
     * user answers. The immediate path returns true without calling enterNewMode.
     */
    public boolean close(int aNewMode)
    {
        // Built on every call but kept only when ensureAllIsSaved shows a dialog.
        Runnable closer = new CloseCallback(aNewMode);
        if(!ensureAllIsSaved(closer))
        {
            return false;
        }
        setVisibility(View.GONE);
        onDismiss(null);
        return true;
    }
    
    public void setShowHelp(boolean aShowHelp)
    {
        mShowHelp=aShowHelp;
    }

    /**
     * The animation must run before the info is replaced, because it reads the items from the old
     * info.
     */
    public void emptyNewFolder(boolean animateOn) {
        if (animateOn) {
            unPhanItemsInFolderIcon(mMakeFolderFolder);
        }
        setMakeFolderInfo(new UserFolderInfo());
    }

    /**
     * Marks the info as the new-drop folder and gives it a FolderDrawable over the make-folder
     * bitmap; the bitmap is null, with an error logged, if the resource is not a BitmapDrawable.
     * Its view list is reset to the folder view, the icon and the menu item.
     */
    public void setMakeFolderInfo(UserFolderInfo aUserFolderInfo)
    {
        aUserFolderInfo.setIsNewDropFolder(true);
        Drawable baseOverlay=mRes.getDrawable(R.drawable.makefoldericon);
        Bitmap b=null;
        if(baseOverlay instanceof BitmapDrawable)
        {
            b=((BitmapDrawable)baseOverlay).getBitmap();
        }
        else
        {
            Log.e("LauncherManager","Folder image is not a BitmapDrawable"+baseOverlay);
        }
        FolderDrawable fd=new FolderDrawable(mRes, aUserFolderInfo, b,
            mAddFolderOffsetX,mFolderOffsetY, mPreviewIconSize, mPreviewIconXGap,
            mPreviewIconYGap, mPreviewIconYOffset, mItemCountColor);
        aUserFolderInfo.icon = fd;
        aUserFolderInfo.setTitle(getContext().getResources().getString(
            R.string.menumanage_make_folder));
        aUserFolderInfo.setOwner(2);
        aUserFolderInfo.removeAllViews();
        aUserFolderInfo.addFolderView(mMakeFolderView);
        aUserFolderInfo.addFolderView(mMakeFolderFolder);
        aUserFolderInfo.addFolderView(mEmptyFolderMenu);
        // The reject list is cleared first so it holds only the current folder info, and the
        // make-page icon then rejects drags of that info.
        mMakePageFolder.clearRejectDragDropList();
        mMakePageFolder.addToRejectDragDropList(aUserFolderInfo);
    }

    /**
     * Returns null instead of throwing when the tag is missing or of another type, unlike the
     * direct casts elsewhere.
     */
    public UserFolderInfo getMakeFolderInfo()
    {
        Object tag=mMakeFolderFolder.getTag();
        if(!(tag!=null && tag instanceof UserFolderInfo))
            tag = null;
        return (UserFolderInfo)tag;
    }

    public UserFolderInfo getMakePageInfo()
    {
        Object tag=mMakePageFolder.getTag();
        if(!(tag!=null && tag instanceof UserFolderInfo))
            tag = null;
        return (UserFolderInfo)tag;
    }

    /**
     * Same order as emptyNewFolder: animate the old contents out, then install a fresh info.
     */
    public void emptyPageFolder(boolean animateOn) {
        if (animateOn) {
            unPhanItemsInFolderIcon(mMakePageFolder);
        }
        setMakePageInfo(new UserFolderInfo());
    }
    
    /**
     * Same as setMakeFolderInfo, but with the page bitmap, the page X offset and the new-drop-page
     * flag, and without changing any reject list.
     */
    public void setMakePageInfo(UserFolderInfo aUserFolderInfo)
    {
        aUserFolderInfo.setIsNewDropPage(true);
        Drawable baseOverlay=mRes.getDrawable(R.drawable.makepageicon);
        Bitmap b=null;
        if(baseOverlay instanceof BitmapDrawable)
        {
            b=((BitmapDrawable)baseOverlay).getBitmap();
        }
        else
        {
            Log.e("LauncherManager","Folder image is not a BitmapDrawable"+baseOverlay);
        }
        FolderDrawable fd=new FolderDrawable(mRes, aUserFolderInfo, b,
            mAddPageOffsetX,mFolderOffsetY, mPreviewIconSize, mPreviewIconXGap,
              mPreviewIconYGap,mPreviewIconYOffset, mItemCountColor);
        aUserFolderInfo.icon=fd;
        aUserFolderInfo.setTitle(getContext().getResources().getString(
            R.string.menumanager_make_page));
        aUserFolderInfo.setOwner(2);
        aUserFolderInfo.removeAllViews();
        aUserFolderInfo.addFolderView(mMakePageView);
        aUserFolderInfo.addFolderView(mMakePageFolder);
        aUserFolderInfo.addFolderView(mEmptyPageMenu);
    }


    /**
     * Returns false without drawing when there is no GL parent. The outer save/restore undoes the
     * upward shift; the inner one limits the extra alpha to the background.
     */
    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        GLSurfaceViewGroup parent = GLSurfaceViewGroup.findGLSurfaceViewGroup(this);

        if (parent == null)
            return false;

        boolean res = true;
        canvas.save();
        // Move the LauncherManager up by its own height from its laid-out position
        final int kTotalHeight = this.getHeight();
        canvas.translate(0.0f, -kTotalHeight);
        canvas.addTransRefSelf(this);

        // Draw and place the background of the launchermanager
        canvas.save();
        final float launcherMgrF = mMenuManager.getModeCylinderFactor();
        final float scrollF = mMenuManager.getFastScrollFactor();

        // Alpha is (1 - 0.5 * scrollF) * launcherMgrF. With scrollF 1 and launcherMgrF 1 it is
        // 0.5; with launcherMgrF 0 the background vanishes whatever the scroll.
        canvas.accumulateAlpha((1.0f - 0.5f * scrollF) * launcherMgrF);
        // Stretched across the parent's width and aligned to the panel's bottom edge, so a
        // background shorter than the panel leaves the top uncovered.
        canvas.drawSurface(mLauncherManagerBackground, 0, kTotalHeight - mLauncherManagerBackground.getHeight(), parent.getWidth(), kTotalHeight);
        canvas.restore();

        res = parent.drawChildrenDeep(canvas, this, 0, 0);

        canvas.restore();
        return res;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return false;
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {}

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {}

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {}

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        return false;
    }

    /**
     * Ignores which view asked and closes both.
     */
    @Override
    public void onDismiss(LauncherManagerFolderView aFolderView) {
        closeAllOpenFolderViews();
    }

    /**
     * Clears the opened flag on both infos, so restoreSelf and isMakeFolderOrPageOpened see both
     * as closed.
     */
    private void closeAllOpenFolderViews() {
        mMakeFolderView.setVisibility(View.GONE);
        mMakePageView.setVisibility(View.GONE);

        UserFolderInfo folderInfo = (UserFolderInfo)mMakeFolderFolder.getTag();
        folderInfo.setOpened(false);

        UserFolderInfo pageInfo = (UserFolderInfo)mMakePageFolder.getTag();
        pageInfo.setOpened(false);
    }

    @Override
    public void onItemClick(AdapterView<?> aAdapter, View aView, int aPosition, long aId, LauncherManagerFolderView aFolderView) {

    }

    /**
     * Starts a drag only for a MenuItemView in a folder view tagged with a UserFolderInfo, and
     * only when a MenuManager exists. Drag and drop on both icons is switched off until
     * onDropCompleted. The view is centred on the last touch point: a touch at (300,500) with an
     * 80x100 view starts at (260,450).
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> aAdapter, View aView, int aPosition, long aId, LauncherManagerFolderView aFolderView) {
        if (!(aView instanceof MenuItemView)) {
            return false;
        }

        Object tag = aFolderView.getTag();
        if (tag == null) {
            return false;
        }

        if (!(tag instanceof UserFolderInfo)) {
            return false;
        }

        MenuItemView view = (MenuItemView)aView;

        ApplicationInfo appInfo = (ApplicationInfo)aAdapter.getItemAtPosition(aPosition);        

        MenuManager mm = mLauncher.getMenuManager();
        if (mm == null) {
            return false;
        }

        mMakeFolderFolder.setDragDropEnabled(false);
        mMakePageFolder.setDragDropEnabled(false);

        PointF loc = mLauncher.getDragLayer().getLastTouchPoint();
        int left = (int)loc.x - (aView.getWidth() /2);
        int top = (int)loc.y - (aView.getHeight() / 2);

        mLauncher.getDragLayer().startDragFromPosition(aView, this, new LauncherDragInfo(appInfo), 0, new PointF(left, top));
        
        return true;
    }

    public boolean removeMissingApps(HashMap<ApplicationInfo,Object> aAppMap)
    {
        // The non-short-circuit |= runs both removals and reports true if either info changed.
        boolean res=false;
        UserFolderInfo folderInfo = (UserFolderInfo)mMakeFolderFolder.getTag();
        res |= folderInfo.removeMissingApps(aAppMap);

        UserFolderInfo pageInfo = (UserFolderInfo)mMakePageFolder.getTag();
        res |= pageInfo.removeMissingApps(aAppMap);
        return res;
    }

    public HashMap<ApplicationInfo,Object> getAppMap(HashMap<ApplicationInfo,Object> aAppMap)
    {
        // A null map is replaced by a new one, then both infos add their apps to it in turn.
        if(aAppMap==null)
        {
            aAppMap=new HashMap<ApplicationInfo,Object>();            
        }        
        UserFolderInfo folderInfo = (UserFolderInfo)mMakeFolderFolder.getTag();
        aAppMap = folderInfo.getAppMap(aAppMap);
        UserFolderInfo pageInfo = (UserFolderInfo)mMakePageFolder.getTag();
        aAppMap = pageInfo.getAppMap(aAppMap);
        return aAppMap;
    }

    /**
     * True if either info still carries the opened flag.
     */
    public boolean isMakeFolderOrPageOpened() {
        UserFolderInfo folderInfo = (UserFolderInfo)mMakeFolderFolder.getTag();
        if (folderInfo.isOpened())
            return true;

        UserFolderInfo pageInfo = (UserFolderInfo)mMakePageFolder.getTag();
        return pageInfo.isOpened();        
    }
}
