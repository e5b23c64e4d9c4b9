package com.sec.android.app.twlauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import samsung.tw4.nextgen.R;

/**
 * The home screen activity. It inflates the launcher layout, joins its parts, loads the installed
 * apps and the stored home screen, and answers the options menu, dialogs and keys.
 */
public class Launcher extends Activity {
    private static final String TAG = "Launcher";
    static final int APPWIDGET_HOST_ID = 1024;
    private static final int REQUEST_CREATE_APPWIDGET = 5;
    private static final int REQUEST_BIND_APPWIDGET = 6;
    /** Gmail's public provider; its label rows carry the unread counts. */
    static final Uri GMAIL_URI = Uri.parse("content://com.google.android.gm");

    GLCanvas.Surface mPageBackground;
    GLCanvas.Surface mPageHighlight;
    GLCanvas.Surface mPageOutline;

    private GLSurfaceViewGroup mRoot;
    private DragLayer mDragLayer;
    private Workspace mWorkspace;
    private AppShortcutZone mAppShortcutZone;
    private MenuManager mMenuManager;
    private GLFastScrollIndexView mFastScrollIndexView;
    private LauncherManager mLauncherManager;
    private AddToWorkspaceBackground mAddToWorkspaceBackground;
    private AddWidgetDialog mAddWidgetDialog;
    private ScrollMenu mScrollMenu;
    private QuickView mQuickViewMainMenu;

    private UserFolderModel mUserFolderModel;
    ArrayList<ApplicationInfo> mAllApps = new ArrayList<ApplicationInfo>();
    private AppWidgetManager mAppWidgetManager;
    private AppWidgetHost mAppWidgetHost;
    private SamsungWidgetPackageManager mSamsungWidgetPackageManager;
    private AddWidgetItemInfo mPendingWidget;
    private boolean mWidgetMessageVisible;
    private boolean mSurfaceReady;
    private boolean mOptionsMenuDeferred;
    private GmailObserver mGmailObserver;

    private final BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadApplications();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.init(this);
        LauncherConfig.init(this);

        setContentView(R.layout.launcher);
        mRoot = (GLSurfaceViewGroup) findViewById(R.id.launcher_root);
        mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
        mWorkspace = (Workspace) findViewById(R.id.workspace);
        mAppShortcutZone = (AppShortcutZone) findViewById(R.id.app_shortcut_zone);
        mMenuManager = (MenuManager) findViewById(R.id.menu_manager);
        mFastScrollIndexView = (GLFastScrollIndexView) findViewById(R.id.fast_scroll_index);
        mLauncherManager = (LauncherManager) findViewById(R.id.launcher_manager);
        mAddToWorkspaceBackground = (AddToWorkspaceBackground) findViewById(R.id.add_to_workspace);
        mAddWidgetDialog = (AddWidgetDialog) findViewById(R.id.add_widget_dialog);
        mScrollMenu = (ScrollMenu) findViewById(R.id.scroll_menu);
        mQuickViewMainMenu = (QuickView) findViewById(R.id.quickview_mainmenu);

        mPageBackground = new GLCanvas.ResourceSurface(getResources(), R.drawable.page_background);
        mPageHighlight = new GLCanvas.ResourceSurface(getResources(), R.drawable.page_highlight);
        mPageOutline = new GLCanvas.ResourceSurface(getResources(), R.drawable.page_outline);

        mUserFolderModel = new UserFolderModel(getResources());
        mAppWidgetManager = AppWidgetManager.getInstance(this);
        mAppWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID) {
            @Override
            protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
                return new LauncherAppWidgetHostView(context);
            }
        };
        mSamsungWidgetPackageManager = new SamsungWidgetPackageManager(this);

        mWorkspace.setLauncher(this);
        mWorkspace.setDragger(mDragLayer);
        mMenuManager.setLauncher(this);
        mMenuManager.setDragger(mDragLayer);
        mAppShortcutZone.setLauncher(this);
        mLauncherManager.setLauncher(this);
        mAddWidgetDialog.setLauncher(this);
        mAddWidgetDialog.setDragger(mDragLayer);
        mScrollMenu.setLauncher(this);
        mQuickViewMainMenu.setLauncher(this);

        mAllApps = LauncherModel.loadApplications(this, mUserFolderModel);
        mMenuManager.bindApps(mAllApps);
        bindWorkspace(LauncherModel.loadWorkspace(this));
        // Mail unread before the start is counted at once, not only on Gmail's next change.
        onGmailChanged();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        registerReceiver(mPackageReceiver, filter, Context.RECEIVER_EXPORTED);
        mGmailObserver = new GmailObserver(this, new Handler());
        getContentResolver().registerContentObserver(GMAIL_URI, true, mGmailObserver);
        mAppWidgetHost.startListening();
        mRoot.unblockDispatchDraw();
    }

    private void bindWorkspace(ArrayList<ItemInfo> items) {
        ArrayList<ItemInfo> dock = new ArrayList<ItemInfo>();
        for (ItemInfo item : items) {
            if (item.container == LauncherModel.CONTAINER_DOCK) {
                dock.add(item);
            } else if (item instanceof AddWidgetItemInfo) {
                AddWidgetItemInfo info = (AddWidgetItemInfo) item;
                info.providerInfo = mAppWidgetManager.getAppWidgetInfo(info.appWidgetId);
                if (info.providerInfo != null) {
                    mWorkspace.addInScreen(createWidgetView(info), item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
                }
            } else {
                mWorkspace.addInScreen(createItemView(item), item.screen, item.cellX, item.cellY, item.spanX, item.spanY);
            }
        }
        mAppShortcutZone.bindItems(dock);
    }

    /** The home-screen view of an app, a folder or a package widget. */
    View createItemView(ItemInfo item) {
        if (item instanceof SamsungAppWidgetInfo) {
            ImageView v = new ImageView(this);
            try {
                v.setImageDrawable(getPackageManager().getApplicationIcon(((SamsungAppWidgetInfo) item).packageName));
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Widget package is gone: " + ((SamsungAppWidgetInfo) item).packageName);
            }
            v.setTag(item);
            return v;
        }
        BubbleTextView v = new BubbleTextView(this);
        v.setTag(item);
        if (item instanceof UserFolderInfo) {
            ((UserFolderInfo) item).addFolderView(v);
        }
        v.resetPressedDrawable();
        return v;
    }

    private View createWidgetView(AddWidgetItemInfo info) {
        AppWidgetHostView view = mAppWidgetHost.createView(this, info.appWidgetId, info.providerInfo);
        view.setTag(info);
        return view;
    }

    /** Reloads the installed apps after a package change, in the menu, its folders and the panel. */
    void reloadApplications() {
        mAllApps = LauncherModel.loadApplications(this, mUserFolderModel);
        mMenuManager.bindApps(mAllApps);
        onGmailChanged();
    }

    static UserFolderInfo createUserFolderInfo(int owner) {
        UserFolderInfo info = new UserFolderInfo();
        info.setOwner(owner);
        return info;
    }

    public Workspace getWorkspace() { return mWorkspace; }
    public MenuManager getMenuManager() { return mMenuManager; }
    public LauncherManager getLauncherManager() { return mLauncherManager; }
    public AppShortcutZone getAppShortcutZone() { return mAppShortcutZone; }
    public DragLayer getDragLayer() { return mDragLayer; }
    public AddToWorkspaceBackground getAddToWorkspaceBackground() { return mAddToWorkspaceBackground; }
    public QuickView getQuickViewMainMenu() { return mQuickViewMainMenu; }
    public GLFastScrollIndexView getFastScrollIndexView() { return mFastScrollIndexView; }
    public SamsungWidgetPackageManager getSamsungWidgetPackageManager() { return mSamsungWidgetPackageManager; }
    public UserFolderModel getUserFolderModel() { return mUserFolderModel; }

    void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Unable to launch " + intent, e);
        }
    }

    //*********//
    // Folders
    //*********//

    void openFolder(FolderInfo info) {
        closeFolder();
        UserFolder folder = UserFolder.fromXml(this);
        folder.setLauncher(this);
        folder.bind(info);
        mDragLayer.addView(folder);
        folder.onOpen();
        GLSurfaceViewGroup.requestFrame(mDragLayer);
    }

    void closeFolder() {
        UserFolder folder = getOpenFolder();
        if (folder != null) {
            folder.close();
            GLSurfaceViewGroup.requestFrame(mDragLayer);
        }
    }

    UserFolder getOpenFolder() {
        for (int i = mDragLayer.getChildCount() - 1; i >= 0; i--) {
            View v = mDragLayer.getChildAt(i);
            if (v instanceof UserFolder) {
                return (UserFolder) v;
            }
        }
        return null;
    }

    /** Puts a new folder on the first free cell of the current home page and stores it. */
    void addHomeFolder() {
        int screen = mWorkspace.getCurrentScreen();
        int[] cell = mWorkspace.getScreenAt(screen).findFirstVacantCell(1, 1);
        if (cell == null) {
            return;
        }
        UserFolderInfo info = createUserFolderInfo(1);
        info.setTitle(getText(R.string.folder_name));
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(this, info, LauncherModel.CONTAINER_DESKTOP, screen, cell[0], cell[1]);
        mWorkspace.addInScreen(createItemView(info), screen, cell[0], cell[1], 1, 1);
    }

    //*********//
    // Widgets
    //*********//

    /** A widget's size in home-screen cells. */
    static class WidgetSize {
        int spanX;
        int spanY;

        WidgetSize(int spanX, int spanY) {
            this.spanX = spanX;
            this.spanY = spanY;
        }

        long toLong() {
            return ((long) spanX << 32) | spanY;
        }
    }

    private WidgetSize cellsFor(int width, int height) {
        int[] spans = mWorkspace.getScreenAt(0).spansFor(width, height);
        return new WidgetSize(spans[0], spans[1]);
    }

    /** The size a provider declares by its minimum width and height. */
    WidgetSize getWidgetMultipleSize(AppWidgetProviderInfo info) {
        return cellsFor(info.minWidth, info.minHeight);
    }

    /** The sizes a provider declares: its default one and, when it resizes, its smallest one. */
    ArrayList<WidgetSize> loadSupportCellSizes(AppWidgetProviderInfo info) {
        ArrayList<WidgetSize> sizes = new ArrayList<WidgetSize>();
        WidgetSize size = getWidgetMultipleSize(info);
        sizes.add(size);
        if (info.resizeMode != AppWidgetProviderInfo.RESIZE_NONE && info.minResizeWidth > 0 && info.minResizeHeight > 0) {
            WidgetSize min = cellsFor(info.minResizeWidth, info.minResizeHeight);
            if (min.toLong() != size.toLong()) {
                sizes.add(min);
            }
        }
        return sizes;
    }

    /**
     * Finds where an item of the given span goes: its own cell when a drop set one and the span
     * has room there, else the first free span from the current page on. Returns {screen, x, y}
     * or null.
     */
    private int[] findPlace(ItemInfo info, boolean[][][] vacant) {
        if (info.screen >= 0 && info.cellX >= 0 && info.cellY >= 0
                && isFree(vacant[info.screen], info.cellX, info.cellY, info.spanX, info.spanY)) {
            return new int[] {info.screen, info.cellX, info.cellY};
        }
        int count = vacant.length;
        for (int n = 0; n < count; n++) {
            int s = (mWorkspace.getCurrentScreen() + n) % count;
            boolean[][] cells = vacant[s];
            for (int y = 0; y + info.spanY <= cells[0].length; y++) {
                for (int x = 0; x + info.spanX <= cells.length; x++) {
                    if (isFree(cells, x, y, info.spanX, info.spanY)) {
                        return new int[] {s, x, y};
                    }
                }
            }
        }
        return null;
    }

    private static boolean isFree(boolean[][] cells, int x, int y, int spanX, int spanY) {
        if (x + spanX > cells.length || y + spanY > cells[0].length) {
            return false;
        }
        for (int i = x; i < x + spanX; i++) {
            for (int j = y; j < y + spanY; j++) {
                if (!cells[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    void addNewDroppedAppWidget(AddWidgetItemInfo info, boolean[][][] vacant) {
        // A multi-size provider's widget takes the first of its sizes that has room.
        int[] place = null;
        for (WidgetSize size : info.supportSizes != null ? info.supportSizes
                : Collections.singletonList(getWidgetMultipleSize(info.providerInfo))) {
            info.spanX = size.spanX;
            info.spanY = size.spanY;
            place = findPlace(info, vacant);
            if (place != null) {
                break;
            }
        }
        if (place == null) {
            showWidgetMessage(true);
            return;
        }
        info.screen = place[0];
        info.cellX = place[1];
        info.cellY = place[2];
        info.appWidgetId = mAppWidgetHost.allocateAppWidgetId();
        if (mAppWidgetManager.bindAppWidgetIdIfAllowed(info.appWidgetId, info.providerInfo.provider)) {
            configureAppWidget(info);
        } else {
            // The user is asked once to let this launcher bind widgets; a yes binds this one.
            mPendingWidget = info;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, info.appWidgetId);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.providerInfo.provider);
            startActivityForResult(intent, REQUEST_BIND_APPWIDGET);
        }
    }

    /** A bound widget whose provider has a configure activity is placed once that reports OK. */
    private void configureAppWidget(AddWidgetItemInfo info) {
        if (info.providerInfo.configure != null) {
            mPendingWidget = info;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(info.providerInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, info.appWidgetId);
            startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
        } else {
            completeAddAppWidget(info);
        }
    }

    private void completeAddAppWidget(AddWidgetItemInfo info) {
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(this, info, LauncherModel.CONTAINER_DESKTOP, info.screen, info.cellX, info.cellY);
        mWorkspace.addInScreen(createWidgetView(info), info.screen, info.cellX, info.cellY, info.spanX, info.spanY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AddWidgetItemInfo info = mPendingWidget;
        if ((requestCode == REQUEST_CREATE_APPWIDGET || requestCode == REQUEST_BIND_APPWIDGET) && info != null) {
            mPendingWidget = null;
            if (resultCode != RESULT_OK) {
                mAppWidgetHost.deleteAppWidgetId(info.appWidgetId);
            } else if (requestCode == REQUEST_BIND_APPWIDGET) {
                configureAppWidget(info);
            } else {
                completeAddAppWidget(info);
            }
        }
    }

    void addNewDroppedSamsungWidget(SamsungAppWidgetInfo info, boolean[][][] vacant) {
        int[] place = findPlace(info, vacant);
        if (place == null) {
            showWidgetMessage(true);
            return;
        }
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(this, info, LauncherModel.CONTAINER_DESKTOP, place[0], place[1], place[2]);
        mWorkspace.addInScreen(createItemView(info), info.screen, info.cellX, info.cellY, info.spanX, info.spanY);
    }

    boolean isAppWidgetPreviewVisible() {
        return mWidgetMessageVisible;
    }

    /** The no-room message; while it shows, the widget list's next tap only dismisses it. */
    void showWidgetMessage(boolean show) {
        mWidgetMessageVisible = show;
        if (show) {
            Toast.makeText(this, R.string.widget_no_room, Toast.LENGTH_SHORT).show();
        }
    }

    //*******//
    // Badges
    //*******//

    /** Recounts the Gmail badge on the home screen, the dock and the menu, and their folders. */
    void onGmailChanged() {
        for (ApplicationInfo app : mAllApps) {
            app.updateBadgeCount();
        }
        for (int i = 0; i < mWorkspace.getScreenCount(); i++) {
            mWorkspace.getScreenAt(i).updateBadgeCounts();
        }
        for (UserFolderInfo folder : mUserFolderModel.getUserFolders()) {
            folder.updateBadgeCount();
            folder.syncAllViews();
        }
        mAppShortcutZone.updateBadgeCounts();
        mMenuManager.requestFrame();
        GLSurfaceViewGroup.invalidateViewTree(mDragLayer);
    }

    //*********************//
    // Options menu, dialogs
    //*********************//

    /** The options menu waits for the GL surface; the renderer calls this once it exists. */
    void showDeferredOptionsMenu() {
        mSurfaceReady = true;
        if (mOptionsMenuDeferred) {
            mOptionsMenuDeferred = false;
            openOptionsMenu();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!mSurfaceReady) {
            mOptionsMenuDeferred = true;
            return false;
        }
        menu.clear();
        if (mMenuManager.isOpened() && mMenuManager.getMode() == 1) {
            menu.add(0, 1, 0, R.string.menu_save).setIcon(ThemeManager.get(R.drawable.ic_menu_save));
            menu.add(0, 2, 0, R.string.menu_cancel).setIcon(ThemeManager.get(R.drawable.ic_menu_cancel));
            MenuItem emptyFolder = menu.add(0, 3, 0, R.string.menu_empty_folder).setIcon(ThemeManager.get(R.drawable.ic_menu_discard));
            MenuItem emptyPage = menu.add(0, 4, 0, R.string.menu_empty_page).setIcon(ThemeManager.get(R.drawable.ic_menu_discard));
            // Registered with the panel's infos, the items are enabled only while they hold apps.
            mLauncherManager.setMenuItem(emptyFolder, emptyPage);
        } else if (mMenuManager.isOpened()) {
            menu.add(0, 5, 0, R.string.menu_edit).setIcon(ThemeManager.get(R.drawable.ic_menu_edit));
            menu.add(0, 6, 0, R.string.menu_settings).setIcon(ThemeManager.get(R.drawable.ic_menu_settings));
        } else {
            menu.add(0, 7, 0, R.string.menu_add).setIcon(ThemeManager.get(R.drawable.ic_menu_add));
            menu.add(0, 6, 0, R.string.menu_settings).setIcon(ThemeManager.get(R.drawable.ic_menu_settings));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                // With items on the panel's icons, the dialog's answer finishes the save.
                if (mLauncherManager.close(0)) {
                    mMenuManager.enterNewMode(0);
                }
                return true;
            case 2:
                mMenuManager.cancelEdit();
                return true;
            case 3:
                mLauncherManager.emptyNewFolder(true);
                return true;
            case 4:
                mLauncherManager.emptyPageFolder(true);
                return true;
            case 5:
                mMenuManager.enterNewMode(1);
                return true;
            case 6:
                startActivity(new Intent(this, Settings.class));
                return true;
            case 7:
                showAddMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The Add menu: Widgets opens the widget list, Folder puts a folder on the home page. */
    void showAddMenu() {
        TextIconAdapter<SimpleTextIconItem> adapter = new TextIconAdapter<SimpleTextIconItem>(this, R.layout.scroll_menu_item);
        adapter.addItem(new SimpleTextIconItem(0, getText(R.string.widgets), ThemeManager.get(R.drawable.ic_launcher_application), true));
        adapter.addItem(new SimpleTextIconItem(1, getText(R.string.group_folder), ThemeManager.get(R.drawable.ic_launcher_add_folder), true));
        mScrollMenu.setItemOnClickListener(new ScrollMenu.OnItemClickListener() {
            public void onItemClick(ScrollMenu scrollMenu, int position, long id) {
                scrollMenu.deactivate();
                if (position == 0) {
                    mAddWidgetDialog.activate();
                } else {
                    addHomeFolder();
                }
            }
        });
        mScrollMenu.activate(adapter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1: {
                final CheckBox dontShow = new CheckBox(this);
                dontShow.setText(R.string.dont_show_again);
                return new AlertDialog.Builder(this).setMessage(R.string.help_1).setView(dontShow)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mLauncherManager.help1DlgRes(dontShow.isChecked());
                            }
                        }).create();
            }
            case 8:
            case 9:
            case 10: {
                final int dialogId = id;
                int message = id == 8 ? R.string.dialog_make_folder : id == 9 ? R.string.dialog_make_page : R.string.dialog_make_both;
                return new AlertDialog.Builder(this).setMessage(message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mLauncherManager.dialogRes(dialogId, true, true);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mLauncherManager.dialogRes(dialogId, false, true);
                            }
                        }).create();
            }
        }
        return super.onCreateDialog(id);
    }

    //***********//
    // Lifecycle
    //***********//

    @Override
    public void onBackPressed() {
        if (mDragLayer.isDragging()) {
            return;
        }
        if (getOpenFolder() != null) {
            closeFolder();
        } else if (mAddWidgetDialog.isActive()) {
            mAddWidgetDialog.deactivate();
        } else if (mScrollMenu.getVisibility() == View.VISIBLE && mScrollMenu.getFactor() > 0) {
            mScrollMenu.deactivate();
        } else if (mMenuManager.isOpened()) {
            if (!mMenuManager.handleBackKey()) {
                mMenuManager.close();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Home key closes what is open over the home screen.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            closeFolder();
            if (mAddWidgetDialog.isActive()) {
                mAddWidgetDialog.deactivate();
            }
            if (mScrollMenu.getVisibility() == View.VISIBLE && mScrollMenu.getFactor() > 0) {
                mScrollMenu.deactivate();
            }
            if (mMenuManager.isOpened()) {
                // Edit mode is cancelled as the menu closes.
                mMenuManager.close();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system setting frameRate is in tens of frames per second.
        mRoot.setFrameDelay(1000 / (10 * LauncherConfig.getInt("frameRate", 6)));
        mRoot.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRoot.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mGmailObserver);
        unregisterReceiver(mPackageReceiver);
        mAppWidgetHost.stopListening();
    }
}
