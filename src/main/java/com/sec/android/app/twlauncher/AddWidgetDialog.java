/*
 * Shows installed widgets as a horizontally scrolling strip that slides in over the workspace, and
 * lets the user add one by tapping it or dragging it onto the workspace. activate builds one item
 * view per widget, sorted by label, and animates mFactor toward 1; deactivate and suspend animate
 * it back to 0. Touch handling moves mScrollX directly while dragging and starts the mScroller
 * animation on release; computeScroll copies that animation into mScrollX. dispatchDrawGL draws
 * everything through the GL canvas, including a reflection pass and a tilt driven by recent scroll
 * speed. setLauncher must be called before activate or any click, because those paths use
 * mLauncher without a null check.
 */
package com.sec.android.app.twlauncher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

class AddWidgetDialog extends LinearLayout implements AddToWorkspaceBackground.HeightProvider, DragSource, DropTarget, GLSurfaceViewGroup.DispatchDrawGL {

    /**
     * Largest tilt in degrees that dispatchDrawGL applies to items; it is reached once the
     * smoothed scroll delta is 70 pixels or more per frame.
     */
    private static final float MAX_SCROLL_ANGLE = 60f;

    /**
     * Every child view must implement this interface, because onLayout and dispatchDrawGL cast
     * each child to it without checking; any other child would throw ClassCastException.
     */
    interface Child {
    	float getLayoutWidth(int padding);
    	void drawReflection(GLCanvas canvas);
    	boolean drawGL(GLCanvas canvas);
    }

    /**
     * Open and close progress from 0 (hidden) to 1 (fully shown), eased over 300 ms. It drives the
     * slide-in offset, the alpha, the background height and the hide-and-clear check at the end of
     * dispatchDrawGL.
     */
    ScalarAnimator mFactor = new ScalarAnimator(300, new DecelerateInterpolator());

    /**
     * A single shader instance held in a static field, so every dialog instance shares it; it
     * draws the mirrored items in the reflection pass.
     */
    static final ReflectionShader mReflectionShader = new ReflectionShader();

    private DisplayMetrics mDisplayMetrics;

    private Launcher mLauncher;
    private Drawable mWidgetFrameDrawable;
    /**
     * Right edge of the last visible child plus one item padding, computed in onLayout; it bounds
     * manual scrolling, snapping and the scroll bar range.
     */
    private int mScrollableWidth = 0;
    private int mItemPadding;
    private float mBackgroundHeight ;
    private ArrayList<GLCanvas.RetainedSurface> mFrameSurfaceList = new ArrayList<GLCanvas.RetainedSurface>();
    /**
     * Set only by suspend and cleared by activate or deactivate. While it is true, the item views
     * are kept after the close animation, so the next activate reuses them instead of reloading.
     */
    private boolean mSuspended = false;
    private boolean mActive = false;
    /**
     * Counts the widgets added by tap or by a completed drag since the last deactivate, which
     * resets it to zero.
     */
    private int mWidgetsOpened = 0;

    private Bitmap mBmArrowLeft = null;
    private Bitmap mBmArrowRight = null;
    private int mArrowTopOffset = 0;
    private float mLastScroller = 0;
    /**
     * Ring buffer holding the scroll change of each recent GL frame, newest first from
     * mScrollHistoryIndex. Its length must match mWeights, because the smoothing loop indexes
     * mWeights with this array's length.
     */
    private float[] mScrollHistory = new float[15];
    private int mScrollHistoryIndex = 0;
    protected DragController mDragger;
    private int mItemsPerPage;
    private int mItemWidth;
    private int mPageScrollWidth;
    private int mClientWidth;
    private int mClientPaddingLeft;
    private GLScrollBars mGLScrollBars;

    /**
     * Weights for the scroll history; index 0 applies to the newest delta.
     */
    private static float[] mWeights = new float[15];

    // Gaussian weights used to smooth the recent scroll deltas
    static {
    	// Each weight is exp(-(4i/29)^2) for n = 15. Index 0 gets 1 and index 14 gets about
    	// exp(-3.73), roughly 0.024, before normalising, so older frames fade out quickly.
    	int n = mWeights.length;
    	float m = 2 * n - 1;
    	for (int i = 0; i < n; ++i) {
    		float x = i / m;
    		// The weights are divided by their sum so they add up to 1, which keeps the smoothed
    		// value in the same pixel-per-frame units as the raw deltas.
    		float y = 1.0f / (float) Math.exp(Math.pow(4 * x, 2));
    		mWeights[i] = y;
    	}
    	float sum = 0;
    	for (float w : mWeights) {
    		sum += w;
    	}
    	for (int i = 0; i < n; ++i) {
    		mWeights[i] /= sum;
    	}
    }

    /**
     * Registers this dialog as a height provider, so the shared background can read
     * getBackgroundHeight as the open animation runs.
     */
    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        mLauncher.getAddToWorkspaceBackground().addHeightProvider(this);
    }

    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }

    /**
     * Reads the items-per-page count (index 0, default 4) and the item padding (index 1, default
     * 0) from the styled attributes. The count must be positive, because onMeasure divides by it.
     */
    public AddWidgetDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        mGLScrollBars = new GLScrollBars(this, context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mDisplayMetrics = context.getResources().getDisplayMetrics();
        mWidgetFrameDrawable = getResources().getDrawable(samsung.tw4.nextgen.R.drawable.widget_frame);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AddWidgetDialog);
        mBackgroundHeight  = getResources().getDimensionPixelSize(samsung.tw4.nextgen.R.dimen.addwidgetdialog_bg_height);

        // The TypedArray is read by index, so these indices depend on the attribute order declared
        // in R.styleable.AddWidgetDialog.
        mItemsPerPage = a.getInteger(0, 4);
        mItemPadding = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    protected boolean awakenScrollBars() {
        return mGLScrollBars.awakenScrollBars();
    }

    /**
     * Never less than the view width, so the scroll bar covers the whole track when there are too
     * few items to scroll.
     */
    protected int computeHorizontalScrollRange() {
        return Math.max(mScrollableWidth, getWidth());
    }

    /**
     * Sorts the mixed array of provider infos and the launcher's own widget items by label, using
     * String.compareTo, which is case-sensitive.
     */
    class WidgetComparator implements Comparator<Object> {
        @Override
        public int compare(Object widget1, Object widget2) {
            String name1 = getLabel(widget1);
            String name2 = getLabel(widget2);

            return name1.compareTo(name2);
        }

        /**
         * Provider infos without a label fall back to the label of the application that owns the
         * provider. If that package lookup fails, the failure is logged and the original label is
         * returned.
         */
        public String getLabel(Object obj) {
            if (obj instanceof SamsungAppWidgetItem) {
                return ((SamsungAppWidgetItem)obj).mWidgetTitle;
            } else {
                AppWidgetProviderInfo item = (AppWidgetProviderInfo)obj;
                String label = item.label;

                if (label == null) {
                    PackageManager pm = mLauncher.getPackageManager();
                    try {
                        android.content.pm.ApplicationInfo ai
                            = pm.getApplicationInfo(item.provider.getPackageName(), 0);
                        label = pm.getApplicationLabel(ai).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("AddWidgetDialog", " Getting lable of package ["
                                + item.provider.getPackageName() + "] failed");
                    }
                }
                return label;
            }
        }
    }

    /**
     * Replaces nothing by itself: callers clear the children first (activate calls
     * removeAllViews), otherwise items would be appended twice.
     */
    private void loadAllWidgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(mLauncher);
        List<AppWidgetProviderInfo> infos = manager.getInstalledProviders();
        LayoutInflater inflator = LayoutInflater.from(getContext());
        SamsungWidgetPackageManager appWidgetSamsungPkgManager =
            mLauncher.getSamsungWidgetPackageManager();
        ArrayList<SamsungAppWidgetItem> sInfos = appWidgetSamsungPkgManager.getWidgetItems();
        // The array is sized for both sources, so both are merged into one alphabetical list
        // instead of being shown as two groups.
        Object allWidgets[] = new Object[infos.size() + sInfos.size()];
        int i = 0;

        for (AppWidgetProviderInfo info : infos) {
            allWidgets[i++] = info;
        }

        for (SamsungAppWidgetItem info : sInfos) {
            allWidgets[i++] = info;
        }

        // Sorting happens before any view is inflated, so the child index order is the display
        // order that onLayout lays out from left to right.
        Arrays.sort(allWidgets, new WidgetComparator());

        for (Object widget : allWidgets) {
            // inflate the item view for this widget
            View v = inflator.inflate(samsung.tw4.nextgen.R.layout.add_widget_item, null);

            if (widget instanceof SamsungAppWidgetItem) {

                // update samsung app widget info
                SamsungAppWidgetItem item = (SamsungAppWidgetItem)widget;
                AddWidgetDialogItem dialogItem = ((AddWidgetDialogItem) v);
                dialogItem.setSamsungAppWidgetInfo(item);

                addView(v);
            } else {
                AppWidgetProviderInfo item = (AppWidgetProviderInfo)widget;
                addView(v);
                // minWidth and minHeight are converted in place from complex dimension values to
                // pixels before the info is handed to the item. Later code, such as the long-click
                // drag, treats them as pixels.
                item.minWidth = TypedValue.complexToDimensionPixelSize(item.minWidth ,mDisplayMetrics);
                item.minHeight = TypedValue.complexToDimensionPixelSize(item.minHeight ,mDisplayMetrics);
                // update widget provider info
                ((AddWidgetDialogItem) v).setInfo(item);
            }

            v.setOnClickListener(mMyOnClickListener);
            v.setOnLongClickListener(mMyOnLongClickListener);
        }
    }

    /**
     * Runs a fresh load with the scroll reset to the start, unless the dialog was suspended, in
     * which case the existing items and scroll position are kept.
     */
    public void activate() {
        // Reaching here means suspend left the item views in place, so only the flag is cleared.
        if (mSuspended) {
            mSuspended = false;
        } else {
            removeAllViews();
            loadAllWidgets();
            mScrollX = 0;
            mTargetScroll = 0;
        }
        mActive = true;
        mLauncher.getAddToWorkspaceBackground().setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // Starts the open animation and requests a GL frame, so dispatchDrawGL keeps running while
        // mFactor moves toward 1.
        mFactor.to(1);
        GLSurfaceViewGroup.requestFrame(this);
        Workspace w = mLauncher.getWorkspace();
        // Moves the workspace out of the dialog's way; deactivate sets these back to 0.
        w.setExternalBottomOffset(65);
        w.setExternalZoomFactor(1);

    }

    /**
     * Starts the close animation only. The views are hidden, and cleared unless suspended, later
     * in dispatchDrawGL once mFactor reaches 0 and nothing is animating.
     */
    public void deactivate() {
        mFactor.to(0);
        GLSurfaceViewGroup.requestFrame(this);
        Workspace w = mLauncher.getWorkspace();
        w.setExternalBottomOffset(0);
        w.setExternalZoomFactor(0);
        mSuspended = false;
        mActive = false;
        mWidgetsOpened = 0;
    }

    /**
     * Order matters: deactivate clears mSuspended, so the flag has to be set afterwards to
     * survive.
     */
    public void suspend() {
        deactivate();
        mSuspended = true;
    }

    public boolean isActive() {
        return mActive;
    }

    public boolean isSuspended() {
        return mSuspended;
    }

    /**
     * Scales the full background height by the animation progress. For example, a 200 px
     * background at factor 0.5 reports 100 px.
     */
    public float getBackgroundHeight() {
    	return mBackgroundHeight * mFactor.get();
    }

    /**
     * Places a child for drawing. It pulls the child's centre toward the view centre by factor,
     * moves the origin there, rotates about the vertical axis by theta, then shifts back by half
     * the child width so the child draws from its left edge.
     */
    private void translateForChild(GLCanvas canvas, View child, float theta, float factor) {
		float centerX = mScrollX + getWidth() / 2;
		float half = child.getWidth() / 2;
		// Example: view width 480, mScrollX 0 and a child at left 300 with width 100 give a centre
		// of 240, a half width of 50 and a distance of 110. With factor 0.825 the distance becomes
		// 90.75, so the origin lands at 330.75.
		float distance = child.getLeft() + half - centerX;
		distance *= factor;
		centerX += distance;
		canvas.translate(centerX, 0);
        canvas.rotateY(theta);
        canvas.translate(-half, 0);
    }

    /**
     * Draws the whole dialog for a GL frame and returns whether another frame is needed. The
     * reflection pass runs first, then the normal pass, then the scroll bar; finally the dialog is
     * hidden once it is fully closed.
     */
    public boolean dispatchDrawGL(GLCanvas canvas) {
        boolean needsInvalidate = false;
        float factor = mFactor.get();
        if (factor > 0 && getChildCount() > 0) {
        	canvas.save();
        	// At factor 0 the content sits one view width to the right and is transparent; at 1 it
        	// is in place and opaque, which gives the slide-in effect.
        	canvas.translate((1 - factor) * getWidth(), 0);
        	canvas.accumulateAlpha(factor);
        	float scroller = mScrollX;
        	int n = mScrollHistory.length;
    		// Stepping the index backwards puts the newest delta at mScrollHistoryIndex, so the
    		// loop below pairs it with mWeights[0]. The history only advances on frames drawn
    		// while the dialog is visible and has children.
    		mScrollHistoryIndex = (mScrollHistoryIndex - 1 + n) % n;
    		mScrollHistory[mScrollHistoryIndex] = scroller - mLastScroller;
    		mLastScroller = scroller;
    		float dist = 0;
    		for (int i = 0; i < mScrollHistory.length; ++i) {
    			// Weighted average of the last 15 per-frame scroll changes; while it is non-zero
    			// another frame is requested, so the tilt settles back to flat after scrolling
    			// stops.
    			dist += mScrollHistory[(mScrollHistoryIndex + i) % mScrollHistory.length] * mWeights[i];
    		}
    		needsInvalidate |= dist != 0;
    		// The tilt is proportional to the smoothed speed and clamped to ±60 degrees. For
    		// example, dist 35 gives 0.5 × 60 = 30 degrees, and dist -140 gives -60.
    		float theta = Math.max(-1, Math.min(1, dist / 70)) * MAX_SCROLL_ANGLE;
    		// Squeezes items toward the centre while scrolling. For example, dist 35 gives 1 -
    		// 35/200 = 0.825; speeds above 200 would make it negative and flip the spread.
    		float factorY = 1 - Math.abs(dist) / 200f;
    		// Widens the culling window by the smoothed speed, so tilted items just outside the
    		// client area still get drawn.
    		int cullMargin = (int) Math.abs(dist);
            canvas.save();
            // The reflection pass uses a grey tint and the reflection shader. The mirror line is
            // placed at the bottom of the icon, measured from the first view with id icon.
            canvas.accumulateColor(0.4f, 0.4f, 0.4f);
            canvas.setShaderProgram(mReflectionShader);
            int top = findViewById(samsung.tw4.nextgen.R.id.icon).getHeight();
            canvas.setShaderUniform("reflectY",
            		canvas.getHeight() - getHeight() + top);
            canvas.setShaderUniform("fadeOutDistance", 100f);
            for (int i=0; i < getChildCount(); ++i) {
                final View child = getChildAt(i);
                // Skips children whose right edge lies left of the visible client area; the next
                // check skips those past its right edge. Both use the same margins in the two
                // passes, so each item and its reflection are culled together.
                if (child.getRight() + cullMargin <= mScrollX + mClientPaddingLeft) {
                    continue; // not draw yet
                }
                if (child.getLeft() - cullMargin >= mScrollX + mClientWidth + mClientPaddingLeft) {
                    continue; // not draw any more
                }
                canvas.save();
    			translateForChild(canvas, child, theta, factorY);
    			((Child) child).drawReflection(canvas);
    			canvas.restore();
            }
            // Drops the grey tint and shader before the normal pass, so items draw with their own
            // colours.
            canvas.restore();
            // Normal pass; any child that reports an unfinished animation from drawGL keeps frames
            // coming.
            for (int i=0; i < getChildCount(); ++i) {
                final View child = getChildAt(i);
                if (child.getRight() + cullMargin <= mScrollX + mClientPaddingLeft) {
                    continue; // not draw yet
                }
                if (child.getLeft() - cullMargin >= mScrollX + mClientWidth + mClientPaddingLeft) {
                    continue; // not draw any more
                }
                canvas.save();
    			translateForChild(canvas, child, theta, factorY);
    			needsInvalidate |= ((Child) child).drawGL(canvas);
    			canvas.restore();
            }
            // The scroll bar is drawn inside the slide and alpha transform, so it fades and slides
            // together with the items.
            if (mGLScrollBars.isHorizontalScrollBarDrawing()) {
	            needsInvalidate |=  mGLScrollBars.drawHorizontalScrollBar(
	                    canvas, computeHorizontalScrollRange(), computeHorizontalScrollOffset(),
	                    computeHorizontalScrollExtent());
	        }
            canvas.restore();
        	canvas.addTransRefSelf(this);
        }
        // Keeps frames coming while the dialog is opening or closing or the scroller is moving,
        // and keeps the scroll bars awake during that time.
        if (mFactor.isAnimating() || mScroller.isAnimating()) {
            needsInvalidate = true;
            mGLScrollBars.awakenScrollBars();
        }
        // Fully closed and idle: the dialog hides itself. Its items are discarded unless
        // suspended, so a suspended dialog reopens with the same items.
        if (!needsInvalidate && mFactor.get() == 0) {
            setVisibility(View.INVISIBLE);
            if (!mSuspended) {
                removeAllViews();
            }
        }
        return needsInvalidate;

    }

    /**
     * Normal Canvas drawing is disabled for this view and its children; all output comes from
     * dispatchDrawGL.
     */
    public void dispatchDraw(Canvas canvas) {
        // do nothing
    }

    @Override
    public void draw(Canvas canvas) {
        // do nothing
    }

    // implements DragSource
    public void onPreDragStart(View view, int aDragAction) {
        // Lets the workspace prepare for a drag that comes from outside it, before DragController
        // takes over.
        mLauncher.getWorkspace().reqExtStartDrag(view);
    }

    // implements DragSource
    public void onDropCompleted(View target, float x, float y, float xOffset, float yOffset,
        boolean success, Object dragInfo) {

        // Ends the workspace's external drag and clears the phantom state that the long click set
        // on the dragged item. The counter increases whether or not the drop succeeded.
        mLauncher.getWorkspace().reqExtEndDrag();
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child instanceof AddWidgetDialogItem) {
                ((AddWidgetDialogItem) child).clearPhantom();
            }
        }

        mWidgetsOpened++;
    }

    protected float mLastMotionY;
    protected int mTouchState = AddWidgetDialog.TOUCH_STATE_REST;
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING_X = 1;
    protected static final int TOUCH_STATE_SCROLLING_Y = 2;
    protected int mTouchSlop;
    protected int mMaximumVelocity;
    /**
     * Scroll position of the last snap. A fling moves one page from here rather than from the
     * current mScrollX, so repeated quick flings advance whole pages.
     */
    protected int mTargetScroll;
    protected VelocityTracker mVelocityTracker;
    protected boolean mIsSingleTap;
    protected float mLastMotionX;
    protected float mDownX;
    protected int SNAP_VELOCITY = 200;

    /**
     * Decides whether a gesture belongs to this strip. Horizontal drags are taken once they pass
     * the touch slop; vertical drags are left to the parent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        final int action = ev.getAction();
        /*
         * If we are panning, return true so we can intercept the touch event.
         */
        if (action == MotionEvent.ACTION_MOVE) {
            if (mTouchState == TOUCH_STATE_SCROLLING_X) {
                return true;
            } else if (mTouchState == TOUCH_STATE_SCROLLING_Y) {
                // vertical scrolling is left to the parent
                return false;
            }
        }

        final float x = ev.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                /*
                 * Not scrolling yet: check whether the touch has drifted beyond the slop
                 * and, if so, decide on the scroll direction.
                 */
                final int xDiff = (int) Math.abs(x - mDownX);
                // xDiff is measured from the down position and yDiff from the Y saved at down. For
                // example, with a slop of 16, xDiff 20 and yDiff 10 start horizontal scrolling,
                // while xDiff 10 and yDiff 20 start vertical scrolling.
                final int yDiff = (int) Math.abs(ev.getY() - mLastMotionY);
                final int touchSlop = mTouchSlop;
                boolean xMoved = xDiff > touchSlop;

                boolean yMoved = yDiff > touchSlop;
                if (xMoved || yMoved) {
                    // Vertical wins only when it moved farther than horizontal and passed the slop
                    // itself; on a tie the horizontal branch is tried.
                    if (xDiff < yDiff && yMoved) {
                        /*
                         * start scrolling vertically
                         */
                        mTouchState = TOUCH_STATE_SCROLLING_Y;
                    } else if (xMoved) {
                        /*
                         * start scrolling horizontally
                         */
                        mTouchState = TOUCH_STATE_SCROLLING_X;
                    } else {
                        mLastMotionX = x;
                    }
                } else {
                    mLastMotionX = x;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                /*
                 * Remember location of down touch.
                 */
                mLastMotionX = x;
                mDownX = x;

                mLastMotionY = ev.getY();
                // A touch during a running scroll animation is claimed at once, so onTouchEvent
                // receives the down and can stop the animation.
                mTouchState = mScroller.isAnimating() ? TOUCH_STATE_SCROLLING_X : TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release the drag
                mTouchState = TOUCH_STATE_REST;
                break;
        }

        // Returning true sends the rest of the gesture to onTouchEvent instead of the child items.
        return mTouchState == TOUCH_STATE_SCROLLING_X;
    }

    /**
     * Always consumes the event. While scrolling horizontally it moves the strip with the finger,
     * and on release it either flings one page or snaps to the nearest item.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();

        final float x = ev.getX();
        final float y = ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                /*
                 * If being flinged and user touches, stop the fling.
                 */
                mScroller.abort();
                mLastMotionX = x;
                mDownX = x;
                mLastMotionY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_SCROLLING_X) {
                    /*
                     * Scroll to follow the motion event
                     */
                    int dx = (int) (mLastMotionX - x);
                    // dx is the previous X minus the current X, so moving the finger right gives a
                    // negative dx and scrolls toward the start.
                    int dy = (int) (mLastMotionY - y);
                    if (mIsSingleTap) {
                        if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                            mIsSingleTap = false;
                        } else {
                            break;
                        }
                    }
                    mLastMotionX = x;
                    // Overscroll is allowed up to half a view width past either end; snapToPixel
                    // brings it back inside the range on release.
                    final int minX = -(getWidth() / 2);
                    if (dx < 0) {
                        if (mScrollX > minX) {
                            if (mScrollX > 0) {
                                scrollBy(dx, 0);
                            } else {
                                // Near the left end the step is cut so the scroll stops exactly at
                                // minX. For example, with width 480 (minX -240), mScrollX -200 and
                                // dx -100, it scrolls by -40.
                                scrollBy(Math.max(minX - mScrollX, dx), 0);
                            }
                        }
                    } else if (dx > 0) {
                        // Right limit: the last full-view position plus half a view width; the
                        // step is cut the same way so mScrollX does not pass it.
                        final int maxX = mScrollableWidth - getWidth() + getWidth() / 2;
                        if (mScrollX < maxX) {
                            scrollBy(Math.min(maxX - mScrollX, dx), 0);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;

            case MotionEvent.ACTION_UP:
                // Only a horizontal scroll ends in a fling or snap; other gestures just reset the
                // touch state.
                if (mTouchState == TOUCH_STATE_SCROLLING_X) {
                    if (mIsSingleTap) {
                        mIsSingleTap = false;
                    } else {
                        final VelocityTracker velocityTracker = mVelocityTracker;
                        // Velocity is in pixels per second, capped at the system maximum fling
                        // velocity.
                        velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        int velocityX = (int) velocityTracker.getXVelocity();
                        mScroller.setInterpolator(mViscousFluid);
                        // Don't fling more than 1 page at a time
                        if (velocityX > SNAP_VELOCITY && !mScroller.isAnimating()) {
                            // A rightward fling faster than SNAP_VELOCITY goes back one page from
                            // the last snap target, and a leftward one goes forward one page. If a
                            // scroll animation is still running, the strip snaps to the nearest
                            // item instead.
                            snapToPixel(mTargetScroll - mPageScrollWidth);
                        } else if (velocityX < -SNAP_VELOCITY && !mScroller.isAnimating()) {
                            snapToPixel(mTargetScroll + mPageScrollWidth);
                        } else {
                            snapToNearestItem(mScrollX);
                        }
                        GLSurfaceViewGroup.requestFrame(this);
                    }
                    // The tracker is released only at the end of a horizontal scroll; otherwise it
                    // is reused by the next gesture.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                mTouchState = TOUCH_STATE_REST;
                break;
        }

        return true;
    }

    /**
     * Rounds to the nearest item boundary. For example, an item width of 100 plus padding 10 gives
     * a step of 110; x = 250 is 2.27 steps, so it snaps to 220.
     */
    private void snapToNearestItem(int x) {
    	int w = mItemWidth + mItemPadding;
    	int page = Math.round(x / (float) w);
    	snapToPixel(page * w);
    }

    /**
     * Clamps the target into the scrollable range, then animates there over 400 ms and records it
     * as mTargetScroll.
     */
    private void snapToPixel(int x) {
    	// If the content is narrower than the client area, the upper bound is negative and max()
    	// forces the target to 0.
    	x = Math.max(0, Math.min(x, mScrollableWidth - mClientWidth - mClientPaddingLeft));
        mScroller.start(mScrollX, x, 400);
        mTargetScroll = x;
    }

    /**
     * The same interpolator is also set again on each release before snapping.
     */
    protected Interpolator mViscousFluid = new ViscousFluidInterpolator();
    protected ScalarAnimator mScroller = new ScalarAnimator(mViscousFluid);

    /**
     * Each call samples the scroll animation at the current uptime, rounds it into mScrollX and
     * posts another invalidate until the animation ends.
     */
    @Override
    public void computeScroll() {
        if (mScroller.isAnimating()) {
            mScrollX = Math.round(mScroller.get(SystemClock.uptimeMillis()));
            postInvalidate();
        }
    }

    /**
     * Splits the width between the items: mItemsPerPage items, each with padding on both sides,
     * centred in the space left by the view padding. Each child is measured at exactly mItemWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // Item width is derived from the given width, so an unbounded width cannot be
            // supported.
            throw new IllegalStateException("AddWidgetDialog widthMeasureSpec must be specified.");
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mClientPaddingLeft = getPaddingLeft();
		int itemAreaWidth = MeasureSpec.getSize(widthMeasureSpec)
        		- mClientPaddingLeft
        		- getPaddingRight();

		// Example: width 480, no view padding, item padding 10, 4 items per page: (480 - 50) / 4 =
		// 107 after integer division.
		mItemWidth = (itemAreaWidth - mItemPadding * (mItemsPerPage + 1)) / mItemsPerPage;
		if (mItemWidth < 0) {
			mItemWidth = 0;
		}
		mPageScrollWidth = (mItemWidth + mItemPadding) * mItemsPerPage;
		// Continuing the example: the page scroll is 117 × 4 = 468 and the client width is 478.
		// The 2 pixels left over are split, so the left edge moves in by 1.
		mClientWidth = mPageScrollWidth + mItemPadding;
        // compute central alignment
        int paddingX = itemAreaWidth - mClientWidth;
        mClientPaddingLeft += paddingX / 2;

        int count = getChildCount();
        int measureSpec = MeasureSpec.makeMeasureSpec(mItemWidth,
		    MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(measureSpec, heightMeasureSpec);
        }

    }

    /**
     * Lays out the children left to right at mItemWidth each. The position advances by each
     * child's own slot width, and the scroll range is recorded from the last visible child.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = mClientPaddingLeft + mItemPadding;
        int top = getPaddingTop();
        int layoutRight = left;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
        	View child = getChildAt(i);
        	// The child decides how far the next one starts; adding this float to the int position
        	// truncates the fraction at each step.
        	float slotWidth = ((Child) child).getLayoutWidth(mItemPadding);
            child.layout(left, top,
                    left + mItemWidth, top + child.getMeasuredHeight());
            // Only visible children extend the scrollable width, so trailing hidden children add
            // no empty space to scroll into.
            if (child.getVisibility() == View.VISIBLE) {
                layoutRight = left + mItemWidth + mItemPadding;
            }
            // advance by the width the child reports for its slot
        	left += slotWidth;
        }
        mScrollableWidth = layoutRight;
    }

    /**
     * Accepts only drags that started in this dialog; onDrop returns false, so such a drop adds
     * nothing.
     */
    @Override
    public boolean acceptDrop(DragSource source, int x, int y,
            int xOffset, int yOffset, Object dragInfo) {
        return source == this;
    }

    @Override
    public void getDropHitRect(Rect outRect) {
        super.getHitRect(outRect);
    }

    @Override
    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
        Object dragInfo) {
        // do nothing
    }

    @Override
    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
        Object dragInfo) {
        // do nothing
    }

    @Override
    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
        Object dragInfo) {
        // do nothing
    }

    @Override
    public boolean onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
        Object dragInfo) {
        return false;
    }

    // return the opened widgets count
    public int getOpenedWidgetsCount() {
        return mWidgetsOpened;
    }

    /**
     * Tap to add: the widget is placed into the workspace's vacant cells right away, without
     * dragging.
     */
    private View.OnClickListener mMyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While the widget preview is visible, the tap only calls showWidgetMessage(false) and
            // adds nothing.
            if (mLauncher.isAppWidgetPreviewVisible()) {
                mLauncher.showWidgetMessage(false);
                return;
            }
            AddWidgetDialogItem widgetItem  = (AddWidgetDialogItem)v;
            if (!widgetItem.isSamsungAppWidget()) {
                AppWidgetProviderInfo info = widgetItem.getInfo();
                AddWidgetItemInfo userInfo = new AddWidgetItemInfo(info);

                // add widget
                mLauncher.addNewDroppedAppWidget(userInfo, mLauncher.getWorkspace().findAllVacantCellsFromModel());
            } else {
                SamsungAppWidgetItem item = widgetItem.getSamsungAppWidgetInfo();
                SamsungWidgetPackageManager appWidgetSamsungPkgManager =
                    mLauncher.getSamsungWidgetPackageManager();
                // Each add of this kind allocates a new id from the launcher's widget package
                // manager before the widget info is built.
                long widgetId = appWidgetSamsungPkgManager.allocWidgetId();
                SamsungAppWidgetInfo samsungAppWidgetInfo =
                    SamsungAppWidgetInfo.makeSamsungWidget(getContext(),item,widgetId);
                mLauncher.addNewDroppedSamsungWidget(samsungAppWidgetInfo, mLauncher.getWorkspace().findAllVacantCellsFromModel());
            }
            // Counted as soon as the add request is made, just like a completed drag in
            // onDropCompleted.
            mWidgetsOpened++;
        }
    };

    /**
     * Long press starts a drag of the item's drag view, with this dialog as the DragSource. The
     * item is marked as a phantom until onDropCompleted clears it.
     */
    private OnLongClickListener mMyOnLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View aView) {
            // Anything other than an item is not handled, so the platform can treat the press
            // normally.
            if (!(aView instanceof AddWidgetDialogItem)) {
                return false;
            }
            if (mLauncher.isAppWidgetPreviewVisible()) {
                mLauncher.showWidgetMessage(false);
                return true;
            }
            // take the snapshot of the view for dragging
            AddWidgetDialogItem widgetItem = (AddWidgetDialogItem)aView;
            View viewIcon = widgetItem.getDragView();
            AddWidgetItemInfo dragInfo;
            // Set before the drag starts; onDropCompleted clears the phantom on all items, not
            // just this one.
            widgetItem.setPhantom();
            if (!widgetItem.isSamsungAppWidget() ) {
                AppWidgetProviderInfo info = widgetItem.getInfo();
                // Providers whose package name starts with this prefix carry their multiple-size
                // value and supported cell sizes in the drag info; other providers use the plain
                // constructor.
                if (info.provider.getPackageName().startsWith("com.sec.android.widgetapp")) {
                    dragInfo = new AddWidgetItemInfo(info,mLauncher.getWidgetMultipleSize(info).toLong(),
                            mLauncher.loadSupportCellSizes(info));
                } else {
                    dragInfo = new AddWidgetItemInfo(info);
                }
                LauncherDragInfo dragData = new LauncherDragInfo(dragInfo);
                mDragger.startDragFromView(viewIcon
                     , AddWidgetDialog.this, dragData, 1);
                mLauncher.getWorkspace().updateDragInfo(info.minWidth, info.minHeight);
            } else {
                SamsungAppWidgetItem item = widgetItem.getSamsungAppWidgetInfo();
                SamsungWidgetPackageManager appWidgetSamsungPkgManager =
                    mLauncher.getSamsungWidgetPackageManager();
                long widgetId = appWidgetSamsungPkgManager.allocWidgetId();
                SamsungAppWidgetInfo samsungAppWidgetInfo =
                    SamsungAppWidgetInfo.makeSamsungWidget(getContext(),item,widgetId);
                LauncherDragInfo dragData = new LauncherDragInfo(samsungAppWidgetInfo);
                mDragger.startDragFromView(viewIcon
                        , AddWidgetDialog.this, dragData, 2);
                // For the other widget kind, the size passed to the workspace comes from the
                // item's getWidth(1) and getHeight(1).
                mLauncher.getWorkspace().updateDragInfo(item.getWidth(1),item.getHeight(1));
            }

            return true;
        }

    } ;

}
