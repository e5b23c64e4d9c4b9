/*
 * Lays out its CellLayout children side by side, one view width apart, and moves between them by
 * scrolling. A touch past the slop sets mTouchState to scrolling and moves the scroll with the
 * finger; on release, snapToScreen sets the new current page and starts mScroller, which
 * computeScroll applies on each dispatchDrawGL frame. Long presses start drags: onPreDragStart
 * hides the view, onDropCompleted shows or removes it, and onDrop turns the drop point into a
 * cell. The lift and zoom animators are read both when drawing and in toWorkspacePoint, so hit
 * cells match what is drawn.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * The home screen: a row of CellLayout pages (the children from the layout), one page wide on
 * screen, swiped sideways, with a PageIndicator. Its items start apps or open folders when
 * tapped and are dragged by a long press. It takes dropped apps and widgets, and its drawing can
 * be lifted and zoomed out while the Add menus show below it.
 */
public class Workspace extends Scene implements DropTarget, DragSource, GLSurfaceViewGroup.DispatchDrawGL,
        View.OnClickListener, View.OnLongClickListener {
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Pixels the drawing is raised by; dispatchDrawGL shifts by this amount and toWorkspacePoint
     * adds it back.
     */
    private final ScalarAnimator mExternalBottomOffset = new ScalarAnimator(300L);
    /**
     * Runs from 0 to 1; getExternalScale turns it into a scale factor.
     */
    private final ScalarAnimator mExternalZoomFactor = new ScalarAnimator(300L);
    /**
     * True from snapToScreen until computeScroll finds the scroller done. While it is true,
     * onLayout leaves the scroll alone and a new touch takes the scroll over.
     */
    private boolean mScrolling;
    /** The item view being dragged from this workspace. */
    private View mDragView;
    /** The size in cells of a widget dragged in from outside, from updateDragInfo. */
    private int mDragSpanX = 1;
    private int mDragSpanY = 1;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = getResources().getDisplayMetrics().density;
        // The indicator's pixel sizes are dp values multiplied by the display density.
        mPageIndicator = new PageIndicator(getResources(), (int) (-40 * density), 7, mPageIndicatorTop,
                (int) (4 * density), (int) (8 * density), false, this);
        mPageIndicator.enableShowHide(mHideIndicator != null);
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    /** The page at index, or null when there is none. */
    public CellLayout getScreenAt(int index) {
        // Out-of-range indices give null instead of an exception; callers that use the page
        // straight away, such as addInScreen, need a valid index.
        return index >= 0 && index < getChildCount() ? (CellLayout) getChildAt(index) : null;
    }

    /** Places an item view in cells of a page; a tap and a long press on it come here. */
    public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY) {
        getScreenAt(screen).addView(child, new CellLayout.LayoutParams(x, y, spanX, spanY));
        // Every item can start a drag, but only BubbleTextView items get onClick.
        child.setOnLongClickListener(this);
        if (child instanceof BubbleTextView) {
            child.setOnClickListener(this);
        }
    }

    private void removeFromPage(View v) {
        ((ViewGroup) v.getParent()).removeView(v);
        // The folder info is also told about the removed view.
        if (v.getTag() instanceof UserFolderInfo) {
            ((UserFolderInfo) v.getTag()).removeFolderView(v);
        }
    }

    /** Per page, [x][y] is true where the cell is free. */
    public boolean[][][] findAllVacantCellsFromModel() {
        // Built by negating each page's occupied grid: a 4 by 4 page with one 1 by 1 item at (1,2)
        // gives all true except vacant[i][1][2]. The outer index is the page, and pages may differ
        // in size.
        boolean[][][] vacant = new boolean[getChildCount()][][];
        for (int i = 0; i < vacant.length; i++) {
            CellLayout page = getScreenAt(i);
            boolean[][] occupied = page.getOccupied();
            vacant[i] = new boolean[page.getCountX()][page.getCountY()];
            for (int x = 0; x < page.getCountX(); x++) {
                for (int y = 0; y < page.getCountY(); y++) {
                    vacant[i][x][y] = !occupied[x][y];
                }
            }
        }
        return vacant;
    }

    /** Records the size in pixels of a widget dragged in from outside, as cells. */
    public void updateDragInfo(int width, int height) {
        // There must be a current page. onDrop uses these spans for item types 4 and 5 coming from
        // outside.
        int[] spans = getScreenAt(mCurrentScreen).spansFor(width, height);
        mDragSpanX = spans[0];
        mDragSpanY = spans[1];
    }

    /** A drag from outside (the menu or the widget list) shows the page backgrounds until it ends. */
    public void reqExtStartDrag(View view) {
        // requestFrame makes the next draw advance the animation.
        mDragFactor.to(1);
        requestFrame();
    }

    public void reqExtEndDrag() {
        mDragFactor.to(0);
        requestFrame();
    }

    /** Lifts the drawing by offset pixels, animated. */
    public void setExternalBottomOffset(float offset) {
        // to starts from the present value, so a new call during an animation turns it without a
        // jump.
        mExternalBottomOffset.to(offset);
        requestFrame();
    }

    /** Zooms the drawing out, animated: 0 is full size, 1 the main zoom scale. */
    public void setExternalZoomFactor(float factor) {
        mExternalZoomFactor.to(factor);
        requestFrame();
    }

    private float getExternalScale() {
        // Moves linearly from 1 to mZoomScaleMain: with mZoomScaleMain 0.8, a factor of 0.5 gives
        // 1 - 0.5 * 0.2 = 0.9.
        return 1f - mExternalZoomFactor.get() * (1f - mZoomScaleMain);
    }

    @Override
    protected void snapToScreen(Interpolator interpolator, int whichScreen, int duration) {
        // The page is clamped to existing pages: with 5 pages, 7 gives 4 and -1 gives 0. The
        // current page changes now, before the scroll ends, so getCurrentScreen and onDrop already
        // use the target.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        mCurrentScreen = whichScreen;
        mNextScreen = whichScreen;
        mPageIndicator.centerCurrentPage(whichScreen);
        showPageIndicatorWhileMoving(duration);
        mScroller.setInterpolator(interpolator);
        // If the scroll is already there, the scroller does not animate, and the next
        // computeScroll just scrolls to the target and clears mScrolling.
        mScroller.start(mScrollX, whichScreen * getWidth(), duration);
        mScrolling = true;
        // The scroll advances only in computeScroll, which dispatchDrawGL calls, so a frame must
        // be drawn.
        requestFrame();
    }

    @Override
    public void computeScroll() {
        if (mScrolling) {
            // isAnimating is read before get. On the frame where get reaches the target it is
            // still true, so one more call scrolls to the target again and then clears mScrolling.
            mScrolling = mScroller.isAnimating();
            scrollTo(Math.round(mScroller.get()), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken from the specs whatever their mode, and every page is forced to the full
        // workspace size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    /** Page i lies at i page widths; the scroll follows the current page unless it is animating. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // With width 480, page 2 spans 960 to 1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        mPageIndicator.setLayout(getChildCount(), width);
        mPageIndicator.centerCurrentPage(mCurrentScreen);
        if (!mScrolling) {
            // Keeps the current page in view after a size change; a running snap is left to finish
            // on its own.
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mLastMotionX = x;
                mLastMotionY = y;
                // A touch during a snap takes the scroll over at once.
                mTouchState = mScrolling ? TOUCH_STATE_SCROLLING : TOUCH_STATE_REST;
                break;
            case MotionEvent.ACTION_MOVE:
                startScrollingIfMoved(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
        }
        // Once this returns true, the gesture's later events go to onTouchEvent instead of to the
        // page under the finger.
        return mTouchState == TOUCH_STATE_SCROLLING;
    }

    /** A move past the touch slop that is more sideways than up or down starts a scroll. */
    private void startScrollingIfMoved(float x, float y) {
        // With slop 16, a move of 20 across and 10 down starts a scroll, but 20 across and 25 down
        // does not. The vertical distance is measured from mLastMotionY, which is set only at the
        // down event.
        float dx = Math.abs(x - mDownX);
        if (mTouchState == TOUCH_STATE_REST && dx > mTouchSlop && dx > Math.abs(y - mLastMotionY)) {
            mTouchState = TOUCH_STATE_SCROLLING;
            // Restarting from here keeps the page from jumping by the slop distance.
            mLastMotionX = x;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // The tracker is obtained lazily and recycled at the end of each gesture.
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final float x = ev.getX();
        final float y = ev.getY();
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (mScrolling) {
                    // A finger put down during a snap stops the page where it is.
                    mScroller.abort();
                    mScrolling = false;
                }
                mDownX = x;
                mLastMotionX = x;
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                startScrollingIfMoved(x, y);
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // With 3 pages 480 wide, the scroll stays within 0 to 960; moving the finger
                    // left raises it.
                    int maxX = (getChildCount() - 1) * getWidth();
                    scrollTo(Math.max(0, Math.min(maxX, mScrollX + (int) (mLastMotionX - x))), 0);
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Velocity is in pixels per second, capped at the platform maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    // A positive velocity means the finger moved right, so a fast fling goes to
                    // the previous page; a cancel never counts as a fling.
                    if (action == MotionEvent.ACTION_UP && velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
                        snapToScreen(mCurrentScreen - 1);
                    } else if (action == MotionEvent.ACTION_UP && velocityX < -SNAP_VELOCITY
                            && mCurrentScreen < getChildCount() - 1) {
                        snapToScreen(mCurrentScreen + 1);
                    } else {
                        // Otherwise the nearest page is chosen: with width 480, a scroll of 700
                        // gives (700 + 240) / 480 = 1, and a scroll of 730 gives 2.
                        snapToScreen((mScrollX + getWidth() / 2) / getWidth());
                    }
                }
                mTouchState = TOUCH_STATE_REST;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // The event is always consumed, so the rest of the gesture keeps coming here.
        return true;
    }

    /** A tap on an app starts it; on a folder, opens it. */
    public void onClick(View v) {
        Object tag = v.getTag();
        // Any tag other than a folder is taken to be an app.
        if (tag instanceof FolderInfo) {
            mLauncher.openFolder((FolderInfo) tag);
            ((BubbleTextView) v).resetPressedDrawable();
        } else {
            mLauncher.startActivitySafely(((ApplicationInfo) tag).intent);
        }
    }

    public boolean onLongClick(View v) {
        // A gesture that has already become a swipe does not turn into a drag; returning false
        // leaves the long press unhandled.
        if (mTouchState != TOUCH_STATE_REST) {
            return false;
        }
        mDragger.startDragFromView(v, this, new LauncherDragInfo((ItemInfo) v.getTag()), 0);
        return true;
    }

    /** The dragged view is hidden in its cell while the drag shows it under the finger. */
    public void onPreDragStart(View view, int dragAction) {
        // Kept for onDrop and onDropCompleted, which need the view this workspace is moving.
        mDragView = view;
        view.setVisibility(View.INVISIBLE);
        mDragFactor.to(1);
        requestFrame();
    }

    /** A view dropped elsewhere leaves its cell; otherwise it shows again where it is. */
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset,
            boolean success, Object dragInfo) {
        mDragFactor.to(0);
        // For a drop on this workspace, onDrop has already placed the view again, so here it only
        // needs to be shown.
        if (success && target != this) {
            removeFromPage(mDragView);
        } else {
            mDragView.setVisibility(View.VISIBLE);
        }
        mDragView = null;
        requestFrame();
    }

    /** Apps and widgets; a folder only when it is moved within the home screen. */
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        int type = ((LauncherDragInfo) dragInfo).getDraggingItemInfo().itemType;
        // Type 5 is what the package widget info sets; in onDrop, types 4 and 5 take their spans
        // from updateDragInfo.
        return type == 0 || type == 1 || type == 4 || type == 5 || (type == 2 && source == this);
    }

    /**
     * Puts the item on the current page: in the cell under the point when its span fits there,
     * else in the first free span. An app dropped on a folder's icon goes into that folder. An
     * app of the menu becomes a new home item; a new widget is handed to the Launcher with its
     * cell.
     */
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // A drop ends any pending page turn at the edge.
        cancelDragOverDelayed("Workspace onDrop");
        if (source instanceof MenuManager) {
            // Drags from the menu raised mDragFactor through reqExtStartDrag, and this brings it
            // back down.
            reqExtEndDrag();
        }
        ItemInfo info = ((LauncherDragInfo) dragInfo).getDraggingItemInfo();
        CellLayout page = getScreenAt(mCurrentScreen);
        View moved = source == this ? mDragView : null;
        CellLayout oldPage = null;
        CellLayout.LayoutParams oldParams = null;
        if (moved != null) {
            // Out of its cells first, so that they count as free.
            oldPage = (CellLayout) moved.getParent();
            oldParams = (CellLayout.LayoutParams) moved.getLayoutParams();
            // Removing the view first lets a move overlap its own old cells, for example a 2 by 2
            // item shifted by one cell.
            oldPage.removeView(moved);
        }
        int[] cell = cellAtPoint(page, x, y);

        View under = page.getChildAtCell(cell[0], cell[1]);
        // Only types 0 and 1 dropped over a folder view go into it, and never back into the folder
        // they came from (where the folder id equals the item's container).
        if ((info.itemType == 0 || info.itemType == 1) && under != null
                && under.getTag() instanceof UserFolderInfo && ((UserFolderInfo) under.getTag()).id != info.container) {
            UserFolderInfo folder = (UserFolderInfo) under.getTag();
            ApplicationInfo app = toHomeItem((ApplicationInfo) info);
            folder.add(app);
            // The app joins the folder's row with screen and cell 0.
            LauncherModel.addOrMoveItemInDatabaseForUserFoler(getContext(), app, folder.id, 0, 0, 0);
            return true;
        }

        // Items moved within this workspace keep their span, widgets from outside use the spans
        // from updateDragInfo, and anything else is 1 by 1.
        int spanX = 1;
        int spanY = 1;
        if (moved != null) {
            spanX = oldParams.spanX;
            spanY = oldParams.spanY;
        } else if (info.itemType == 4 || info.itemType == 5) {
            spanX = mDragSpanX;
            spanY = mDragSpanY;
        }
        // The cell is clamped so the span fits: on a 4 by 4 page, a 2 by 2 widget aimed at column
        // 3 starts at column 2.
        cell[0] = Math.max(0, Math.min(cell[0], page.getCountX() - spanX));
        cell[1] = Math.max(0, Math.min(cell[1], page.getCountY() - spanY));
        if (!page.isVacant(cell[0], cell[1], spanX, spanY)) {
            // Taken or overlapping cells send the item to the first free span on the page, or give
            // null when nothing fits.
            cell = page.findFirstVacantCell(spanX, spanY);
        }
        if (cell == null) {
            if (moved != null) {
                // When nothing fits, a moved view goes back to its old page and cells, and the
                // drop fails.
                oldPage.addView(moved, oldParams);
            }
            return false;
        }

        if (moved != null) {
            // The view may land on a different page from the one it left.
            addInScreen(moved, mCurrentScreen, cell[0], cell[1], spanX, spanY);
        } else if (info instanceof AddWidgetItemInfo || info instanceof SamsungAppWidgetInfo) {
            // Widgets are stored by the Launcher, which gets the chosen place and the vacancy map,
            // so no database write happens here.
            info.screen = mCurrentScreen;
            info.cellX = cell[0];
            info.cellY = cell[1];
            info.spanX = spanX;
            info.spanY = spanY;
            if (info instanceof AddWidgetItemInfo) {
                mLauncher.addNewDroppedAppWidget((AddWidgetItemInfo) info, findAllVacantCellsFromModel());
            } else {
                mLauncher.addNewDroppedSamsungWidget((SamsungAppWidgetInfo) info, findAllVacantCellsFromModel());
            }
            return true;
        } else {
            // A new home view is always 1 by 1.
            info = toHomeItem((ApplicationInfo) info);
            addInScreen(mLauncher.createItemView(info), mCurrentScreen, cell[0], cell[1], 1, 1);
        }
        // Moved views and new apps are written with the desktop container and their new place.
        LauncherModel.addOrMoveItemInDatabaseForUserFoler(getContext(), info, LauncherModel.CONTAINER_DESKTOP,
                mCurrentScreen, cell[0], cell[1]);
        return true;
    }

    /**
     * An app of the menu (in no container) is copied into a new, not yet stored home item; an app
     * with a home row (even a menu app's copy in a home folder) moves with that row.
     */
    static ApplicationInfo toHomeItem(ApplicationInfo app) {
        // A menu app is copied with id -1, so storing the copy creates a new row and the menu's
        // own object is not modified.
        if (app.container != -1) {
            return app;
        }
        ApplicationInfo copy = new ApplicationInfo(app);
        copy.id = -1;
        copy.setOwner(1);
        return copy;
    }

    /** The cell of page under a point in drag layer coordinates. */
    private int[] cellAtPoint(CellLayout page, int x, int y) {
        PointF p = toWorkspacePoint(x, y);
        // Adding mScrollX makes the point relative to the content, and subtracting the page's left
        // makes it relative to the page: with width 480, page 1, scroll 480 and point x 100, the
        // result is 100.
        return page.pointToCell((int) p.x + mScrollX - page.getLeft(), (int) p.y - page.getTop());
    }

    /**
     * A point in drag layer coordinates in this view's unscrolled coordinates, undoing the lift
     * and zoom that dispatchDrawGL applies.
     */
    private PointF toWorkspacePoint(int x, int y) {
        int[] origin = new int[2];
        int[] dragLayer = new int[2];
        // The difference between the two screen origins moves the point from drag-layer
        // coordinates into this view's coordinates.
        getLocationOnScreen(origin);
        mLauncher.getDragLayer().getLocationOnScreen(dragLayer);
        float halfWidth = getWidth() / 2f;
        float halfHeight = getHeight() / 2f;
        float scale = getExternalScale();
        // This is the inverse of dispatchDrawGL's zoom about the centre: with width 480 and scale
        // 0.5, x 120 in this view maps back to 240 + (120 - 240) / 0.5 = 0. The lift is added back
        // to y before scaling.
        float px = halfWidth + (x - (origin[0] - dragLayer[0]) - halfWidth) / scale;
        float py = halfHeight + (y - (origin[1] - dragLayer[1]) - halfHeight + mExternalBottomOffset.get()) / scale;
        return new PointF(px, py);
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
    }

    /** Held near the left or right edge, the drag turns the page after a delay. */
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // The point is converted first, undoing the zoom, so the edges tested are those of the
        // page as drawn.
        dragOverEdge(toWorkspacePoint(x, y).x, "Workspace onDragOver");
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, Object dragInfo) {
        // Leaving the workspace cancels a pending page turn.
        cancelDragOverDelayed("Workspace onDragExit");
    }

    public void getDropHitRect(Rect outRect) {
        // This is the laid-out rectangle, not the zoomed one that is drawn.
        getHitRect(outRect);
    }

    /** Drawn only through dispatchDrawGL. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    /**
     * The canvas comes translated by the scroll the caller read; a scroll that moves here is made
     * up for. The pages near the screen are drawn, lifted by the bottom offset and zoomed about the
     * screen centre; while zoomed or dragging they show their background and the current page its
     * border. The page indicator stays put on screen.
     */
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // Read before computeScroll, which may move mScrollX; translating by the difference fits
        // the canvas to the new scroll, so drawn at 500 and now at 520 moves it by -20.
        final int drawnScrollX = mScrollX;
        computeScroll();
        final int width = getWidth();
        final int height = getHeight();
        final float scale = getExternalScale();
        final float offset = mExternalBottomOffset.get();
        // Page backgrounds show whenever the zoom factor or the cylinder animation factor is above
        // 0.
        final float pageAlpha = Math.max(mExternalZoomFactor.get(), getCylinderAnimationFactor());
        // True asks for another frame while any of these is still moving.
        boolean more = mScrolling || mExternalZoomFactor.isAnimating() || mExternalBottomOffset.isAnimating()
                || isCylinderAnimating();

        canvas.save();
        canvas.translate(drawnScrollX - mScrollX, 0);
        if (scale != 1f || offset != 0f) {
            // Zooms about the screen centre in content coordinates and lifts: a point u maps to cx
            // + (u - cx) * scale, and y maps to cy - offset + (v - cy) * scale.
            float cx = mScrollX + width / 2f;
            float cy = height / 2f;
            canvas.translate(cx, cy - offset);
            canvas.scale(scale, scale);
            canvas.translate(-cx, -cy);
            // Touches on the drawn rectangle go to the laid-out one.
            int[] origin = new int[2];
            int[] root = new int[2];
            getLocationOnScreen(origin);
            ((View) mLauncher.getDragLayer().getParent()).getLocationOnScreen(root);
            // Both the laid-out rectangle and the drawn one are relative to the drag layer's
            // parent: with width 480, height 800, scale 0.5, no lift and origin 0, the drawn
            // rectangle is (120,200,360,600).
            int ax = origin[0] - root[0];
            int ay = origin[1] - root[1];
            canvas.addTransRef(ax, ay, ax + width, ay + height,
                    (int) (ax + width / 2f * (1 - scale)), (int) (ay + height / 2f * (1 - scale) - offset),
                    (int) (ax + width / 2f * (1 + scale)), (int) (ay + height / 2f * (1 + scale) - offset));
        }
        // Normally only pages less than one width from the scroll are drawn, which are the one or
        // two in view. With backgrounds showing, neighbours within two widths are drawn too. With
        // width 480 and scroll 600, the normal case draws the pages at 480 and 960.
        int reach = pageAlpha > 0 ? 2 * width : width;
        for (int i = 0; i < getChildCount(); i++) {
            CellLayout page = (CellLayout) getChildAt(i);
            if (page.getVisibility() != View.VISIBLE || Math.abs(page.getLeft() - mScrollX) >= reach) {
                continue;
            }
            canvas.save();
            canvas.translate(page.getLeft(), page.getTop());
            if (pageAlpha > 0) {
                drawPageBackground(canvas, pageAlpha);
                if (i == mCurrentScreen) {
                    drawPageBorder(canvas, pageAlpha);
                }
            }
            // A page that is still animating keeps frames coming.
            more |= page.dispatchDrawGL(canvas);
            canvas.restore();
        }
        canvas.restore();
        // Drawn after the restore, outside the zoom and lift, using the scroll the caller
        // translated by.
        more |= mPageIndicator.draw(canvas, drawnScrollX);
        return more;
    }
}
