package com.sec.android.app.twlauncher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import samsung.tw4.nextgen.R;

/**
 * The dock: up to four app shortcuts in slots 0..3 from the left, and the Apps button, which
 * opens the menu, in the last column. Drawn only through dispatchDrawGL.
 */
public class AppShortcutZone extends FrameLayout implements GLSurfaceViewGroup.DispatchDrawGL, DropTarget,
        View.OnClickListener {
    private static final int SLOT_COUNT = 4;

    private Launcher mLauncher;
    private GLImageView mAppsButton;
    private final View[] mSlots = new View[SLOT_COUNT];
    private GLCanvas.RetainedSurface mBackgroundSurface;
    private Drawable mUploadedBackground;
    private final Rect mUploadedBounds = new Rect();

    public AppShortcutZone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A dock shortcut: the app's icon, with its unread count when it has one. */
    private static class DockIcon extends GLImageView {
        DockIcon(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = ((ApplicationInfo) getTag()).getBadgeCount();
            if (count > 0) {
                float radius = getResources().getDisplayMetrics().density * 9f;
                BubbleTextView.drawBadge(canvas, count, getWidth() - radius, radius, radius);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAppsButton = (GLImageView) findViewById(R.id.apps_button);
        mAppsButton.setOnClickListener(this);
    }

    /** Also applies the theme's Apps button image and dock background when the theme has them. */
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        Drawable apps = ThemeManager.getSpecial(1);
        if (apps != null) {
            mAppsButton.setImageDrawable(apps);
        }
        Drawable background = ThemeManager.getThemeDrawable(0);
        if (background != null) {
            setBackground(background);
        }
    }

    /** Adds the stored dock apps, each in the slot its cellX names. */
    public void bindItems(ArrayList<ItemInfo> items) {
        for (ItemInfo item : items) {
            addShortcut((ApplicationInfo) item, item.cellX);
        }
    }

    private void addShortcut(ApplicationInfo app, int slot) {
        DockIcon icon = new DockIcon(getContext());
        ComponentName component = app.getComponent();
        Drawable themed = component == null ? null : ThemeManager.getDockIcon(component.flattenToString());
        icon.setImageDrawable(themed != null ? themed : app.icon);
        icon.setTag(app);
        icon.setOnClickListener(this);
        mSlots[slot] = icon;
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int findFreeSlot() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (mSlots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the app into the first free slot and stores it there; an app of the menu (in no
     * container) is copied into a new home item. Returns the slot, or -1 when the dock is full.
     */
    private int addToFreeSlot(ApplicationInfo app) {
        int slot = findFreeSlot();
        if (slot >= 0) {
            app = Workspace.toHomeItem(app);
            LauncherModel.addOrMoveItemInDatabaseForUserFoler(getContext(), app, LauncherModel.CONTAINER_DOCK, 0, slot, 0);
            addShortcut(app, slot);
            GLSurfaceViewGroup.requestFrame(this);
        }
        return slot;
    }

    /**
     * Takes the app of a menu item that could not go back to the menu: it becomes a dock shortcut
     * when a slot is free. Returns false when the dock is full.
     */
    public boolean unPhanToASZWithAnim(MenuItemView item, PointF from, Object unused1, Object unused2) {
        ApplicationInfo app = (ApplicationInfo) item.getTag();
        // Only apps go into the dock; a folder stays with the menu.
        return (app.itemType == 0 || app.itemType == 1) && addToFreeSlot(app) >= 0;
    }

    /** Recounts the badge of each shortcut and redraws it. */
    public void updateBadgeCounts() {
        for (View icon : mSlots) {
            if (icon != null) {
                ((ApplicationInfo) icon.getTag()).updateBadgeCount();
                icon.invalidate();
            }
        }
    }

    public void onClick(View v) {
        if (v == mAppsButton) {
            mLauncher.getMenuManager().open();
        } else {
            mLauncher.startActivitySafely(((ApplicationInfo) v.getTag()).intent);
        }
    }

    /** Splits the width into one column per slot plus the Apps button's; each view is centred in its column. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int columnWidth = (right - left) / (SLOT_COUNT + 1);
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = child == mAppsButton ? SLOT_COUNT : ((ItemInfo) child.getTag()).cellX;
            int l = column * columnWidth + (columnWidth - child.getMeasuredWidth()) / 2;
            int t = (height - child.getMeasuredHeight()) / 2;
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    public boolean dispatchDrawGL(GLCanvas canvas) {
        boolean more = false;
        Drawable background = getBackground();
        if (background != null) {
            // The background's bitmap is made again only when the drawable or the size changed.
            if (background != mUploadedBackground || mUploadedBounds.width() != getWidth()
                    || mUploadedBounds.height() != getHeight()) {
                mUploadedBackground = background;
                mUploadedBounds.set(0, 0, getWidth(), getHeight());
                mBackgroundSurface = GLSurfaceViewGroup.drawableToRetainedSurface(canvas, mBackgroundSurface,
                        background, new Rect(mUploadedBounds));
            }
            if (mBackgroundSurface != null) {
                canvas.drawSurface(mBackgroundSurface, 0, 0, getWidth(), getHeight());
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof GLSurfaceViewGroup.DispatchDrawGL) {
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop());
                more |= ((GLSurfaceViewGroup.DispatchDrawGL) child).dispatchDrawGL(canvas);
                canvas.restore();
            }
        }
        return more;
    }

    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        ItemInfo item = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        return (item.itemType == 0 || item.itemType == 1) && findFreeSlot() >= 0;
    }

    /** The dropped app goes into the first free slot; its source removes it where it came from. */
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        if (source instanceof MenuManager) {
            mLauncher.getWorkspace().reqExtEndDrag();
        }
        return addToFreeSlot((ApplicationInfo) ((LauncherDragInfo) dragInfo).getDraggingItemInfo()) >= 0;
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    public void getDropHitRect(Rect outRect) {
        getHitRect(outRect);
    }
}
