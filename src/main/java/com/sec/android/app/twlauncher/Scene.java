/*
 * Abstract base for a launcher view whose child views are its pages, drawn through a GL canvas
 * rather than the normal view drawing path. Subclasses do the actual page snapping, while this
 * class keeps what they share: the current screen, several ScalarAnimator factors that blend
 * fast-scroll, drag and pending drag-scroll effects, and the padded page background and border
 * drawing. A drag held near a side edge moves to the neighbouring page after a delay, through a
 * posted Runnable that can be cancelled. setLauncher must run before any drawing, since both draw
 * methods read surfaces from the launcher.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.VelocityTracker;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Base class of the page-based, scrollable parts of the launcher UI.
 */
public abstract class Scene extends ViewGroup {

    protected final boolean ENABLE_DVFS_ONSCROLL = true;
    protected int mSnapToScreenDuration = 400;
    protected int mContinuousScrollDuration = 800;
    protected int SNAP_VELOCITY = 200;
    protected int mTouchSlop;
    protected int mMaximumVelocity;
    protected int mPageGap;
    protected int mZoomPageGap;
    protected float mZoomScaleMain;
    protected float mZoomScaleSide;
    protected int mCurrentScreen;
    protected boolean mFirstLayout = true;
    protected int mNextScreen = -1;
    protected ScalarAnimator mScroller;
    protected ScalarAnimator mFastScrollFactor;
    protected ScalarAnimator mDragFactor;
    protected boolean mIsSceneShrunk = false;
    protected VelocityTracker mVelocityTracker;
    protected float mLastMotionX;
    protected float mLastMotionY;
    protected int mDragStartX = 0;
    protected int mDragStartY = 0;
    protected double mPanningBasis = 60.0;
    private double mAccumulatedDelta = 0;
    protected double mPanningStopDelta = 0;
    protected float mDownX;
    private float mAngularVelocityY = 0;

    protected int mTouchState = 0;
    protected boolean mOpenFlag = false;

    protected int mPageBorderPaddingLeft;
    protected int mPageBorderPaddingTop;
    protected int mPageBorderPaddingRight;
    protected int mPageBorderPaddingBottom;
    protected int mPageBackgroundPaddingLeft;
    protected int mPageBackgroundPaddingTop;
    protected int mPageBackgroundPaddingRight;
    protected int mPageBackgroundPaddingBottom;

    protected Launcher mLauncher;

    protected PageIndicator mPageIndicator;
    protected int mPageIndicatorTop;
    private int mPageIndicatorStartOffset = -1;
    protected boolean mMultiTouchUsed = false;
    protected RectF mScaledRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    protected int mTouchedPageIndicatorIndex;
    protected int mMovePinchStart;
    protected Interpolator mScrollInterpolator;
    protected int mPendingDragScrollPage;
    protected ScalarAnimator mPendingDragScrollFactor;
    protected Paint mTransPaint = new Paint();

    protected Runnable mHideIndicator;
    protected boolean mLocked;
    protected DragController mDragger;
    protected boolean mIsSingleTap;
    protected int mPoint[] = new int[2];
    protected Rect mDragRect = new Rect();

    int mDragCell;
    int mDropCell;
    protected boolean mOverrideTouchEvent = false;

    protected boolean mEnablePageIndicatorShowHide;

    /**
     * Animates toward 1 with the animator's own duration, which is 400 ms as built in init.
     */
    protected void setFastScrollFactor() {
    	mFastScrollFactor.to(1.0f);
    }


    /**
     * Fades the fast-scroll factor back to 0 over 200 ms, and takes the indicator out of seek-bar
     * mode if there is one.
     */
    protected void clearFastScrollFactor() {
        mFastScrollFactor.to(0.0f, 200);

        if(mPageIndicator != null)
        	mPageIndicator.exitSeekBarMode();
    }

    /**
     * Queues the lighting shader for preloading on the enclosing GL surface group, so it is ready
     * before drawPageBackground first sets it; the shader field is built during construction, so
     * it exists by this point.
     */
    void setLauncher(Launcher launcher) {
        mLauncher = launcher;
        GLSurfaceViewGroup.findGLSurfaceViewGroup(this).queuePreload(mLightingEffectShader);
    }

    /**
     * Draws the shared page background stretched past the view bounds by the background paddings.
     * For example, a 480-wide view with left and right paddings of 10 spans from -10 to 490.
     */
    protected void drawPageBackground(GLCanvas canvas, float alpha) {
        int w = getWidth();
        int h = getHeight();
    	int l = -mPageBackgroundPaddingLeft;
    	int t = -mPageBackgroundPaddingTop;
    	int r = w + mPageBackgroundPaddingRight;
    	int b = h + mPageBackgroundPaddingBottom;
    	canvas.save();
    	{
	    	canvas.setShaderProgram(mLightingEffectShader);
	    	canvas.setShaderSurface("highlightSurface", mLauncher.mPageHighlight);
	    	// The shader maps clip-space x in the range -1..1 to highlight texture x with
	    	// x*0.5+0.5, giving 0..1, so the highlight follows screen position rather than page
	    	// position.
	    	canvas.setShaderUniform("highlightXMA", 0.5f, 0.5f); // x mul & add
	        canvas.accumulateAlpha(alpha);
	        canvas.drawSurface(mLauncher.mPageBackground, l, t, r, b);
    	}
    	canvas.restore();
    }

    /**
     * Vertex shader passes the page texture coordinates and computes a screen-based highlight
     * coordinate. Fragment shader adds the highlight only where the page sample's red channel is
     * at least 4/255, then multiplies by uColor.
     */
    private ShaderProgram mLightingEffectShader = new ShaderProgram() {
		@Override protected String getVertexSource() {
			return "uniform mat4 uTransform;\n" +
			"uniform mat4 uProjection;\n" +
			"uniform vec4 uRect;\n" +
			"uniform vec4 uTexRect;\n" +
			"uniform vec2 highlightXMA;\n" +
			"attribute vec3 aGeometry;\n" +
			"varying vec2 vTex;\n" +
			"varying vec2 vHighlightTex;\n" +
			"void main() {\n" +
			"  vTex= aGeometry.xy*(uTexRect.zw-uTexRect.xy)+uTexRect.xy;\n" +
			"  vec2 rectSpace = aGeometry.xy*(uRect.zw-uRect.xy)+uRect.xy;\n" +
			"  vec4 transformed = uTransform*vec4(rectSpace, aGeometry.z, 1.);\n" +
			"  gl_Position = uProjection * transformed;\n" +
			"  vHighlightTex.x = (gl_Position.x/gl_Position.w)*highlightXMA[0]+highlightXMA[1];\n" +
			"  vHighlightTex.y = vTex.y;\n" +
			"}\n";
		}

		@Override protected String getFragmentSource() {
			return "precision mediump float;\n" +
			"varying vec2 vTex;\n" +
			"varying vec2 vHighlightTex;\n" +
			"uniform sampler2D surface;\n" +
			"uniform sampler2D highlightSurface;\n" +
			"uniform vec4 uColor;\n" +
			"void main() {\n" +
			"  vec4 sampled = texture2D(surface, vTex);\n" +
			"  vec4 highlight = texture2D(highlightSurface, vHighlightTex);\n" +
			"  float highlightMask = step(4./255., sampled.r); \n" +
			"  gl_FragColor = (sampled + highlight*highlightMask)*uColor;\n" +
			"}\n";
		}
    };

    protected void drawPageBorder(GLCanvas canvas, float alpha) {
    	drawPageBorder(canvas,alpha,0);
    }

    /**
     * Draws the outline surface as a nine-slice frame. Corners are 12 by 12 squares centred on
     * each padded corner, and the edge strips stretch the texture's middle row or column between
     * them. A positive offset moves the top and bottom edges inward by that many pixels.
     */
    protected void drawPageBorder(GLCanvas canvas, float alpha, int offset) {
        GLCanvas.Surface s = mLauncher.mPageOutline;
        canvas.save();
        {
	        canvas.accumulateAlpha(alpha);
	        int w = getWidth();
	        int h = getHeight();
	        int l = -mPageBorderPaddingLeft;
	        int t = -mPageBorderPaddingTop + offset;
	        int r = w + mPageBorderPaddingRight;
	        int b = h + mPageBorderPaddingBottom - offset;
	        // Texture coordinates split the outline at 0.5. The top edge samples u from 0.5 to
	        // 0.5, a single column stretched across, and v from 0 to 0.5, the upper half.
	        canvas.drawSurface(s, l + 6, t - 6, r - 6, t + 6, 0.5f, 0, 0.5f, 0.5f);
	        canvas.drawSurface(s, l + 6, b - 6, r - 6, b + 6, 0.5f, 0.5f, 0.5f, 1);
	        canvas.drawSurface(s, l - 6, t + 6, l + 6, b - 6, 0, .5f, 0.5f, .5f);
	        canvas.drawSurface(s, r - 6, t + 6, r + 6, b - 6, 0.5f, .5f, 1, .5f);

	        canvas.drawSurface(s, l - 6, t - 6, l + 6, t + 6, 0, 0, 0.5f, 0.5f);
	        canvas.drawSurface(s, r - 6, t - 6, r + 6, t + 6, 0.5f, 0, 1, 0.5f);
	        canvas.drawSurface(s, l - 6, b - 6, l + 6, b + 6, 0, 0.5f, 0.5f, 1);
	        canvas.drawSurface(s, r - 6, b - 6, r + 6, b + 6, 0.5f, 0.5f, 1, 1);
        }
        canvas.restore();
    }

    public void requestFrame() {
        GLSurfaceViewGroup.requestFrame(this);
    }

    /**
     * Scrolls the scene and requests a new frame unless scroll bars were awakened.
     *
     * @param x the x position to scroll to
     * @param y the y position to scroll to
     */
    @Override
    public void scrollTo(int x, int y) {
        // Does nothing when the position is unchanged. A frame is requested only when
        // awakenScrollBars returns false, because when it returns true it has already invalidated
        // the view.
        if (mScrollX != x || mScrollY != y) {
            final int oldX = mScrollX;
            final int oldY = mScrollY;
            mScrollX = x;
            mScrollY = y;
            onScrollChanged(mScrollX, mScrollY, oldX, oldY);
            if (!awakenScrollBars()) {
                requestFrame();
            }
        }
    }

    /**
     * Returns the index of the currently displayed screen.
     *
     * @return The index of the currently displayed screen.
     */
    public int getCurrentScreenIndex() {
        return mCurrentScreen;
    }

    /**
     * Returns how many screens there are.
     *
     * @return The number of screens.
     */
    public int getScreenCount() {
        return getChildCount();
    }

    /**
     * Returns -1 when there is no page indicator; otherwise it returns whatever page the indicator
     * reports at that touch point.
     */
    int getPageIndicatorArea(int x, int y) {
    	if (mPageIndicator == null) return -1;
    	return mPageIndicator.getTouchPage(x,y);
    }


    public PageIndicator getPageIndicator() {
        return mPageIndicator;
    }

    protected abstract void snapToScreen(Interpolator interpolator, int whichScreen, int duration);

    public void setDragger(DragController dragger) {
        mDragger = dragger;
    }

    public void snapToScreen(int whichScreen) {
        snapToScreen(mScrollInterpolator, whichScreen, mSnapToScreenDuration);
    }

    protected void snapToScreen(Interpolator interpolator, int whichScreen) {
        snapToScreen(interpolator, whichScreen, mSnapToScreenDuration);
    }

    /**
     * The target is the current screen plus the direction, with no range check here; dragOverEdge
     * checks the range before it calls this. The factor animates to 1 over 200 ms.
     */
    public void setPendingDragScroll(int direction) {
        mPendingDragScrollPage = mCurrentScreen + direction;
        mPendingDragScrollFactor.to(1);
    }

    public void clearPendingDragScroll() {
        mPendingDragScrollFactor.to(0);
    }

    /**
     * Delay in milliseconds between a drag entering an edge zone and the page turning.
     */
    private static final int DRAG_SCROLL_DELAY = 500;
    /**
     * True while mDragScroll is posted and not yet run or cancelled; it keeps repeated drag-over
     * calls from posting it again.
     */
    private boolean mDragScrollPending;

    /**
     * Runs on the view's message queue. It clears the pending flag first, so a later edge hover
     * can schedule a new turn, then snaps to the page saved by setPendingDragScroll.
     */
    private final Runnable mDragScroll = new Runnable() {
        public void run() {
            mDragScrollPending = false;
            clearPendingDragScroll();
            snapToScreen(mPendingDragScrollPage);
        }
    };

    /**
     * Held near the left or right edge (x in this scene's unscaled coordinates), a drag turns the
     * page after a delay; away from the edge, or with no page on that side, the turn is cancelled.
     */
    protected void dragOverEdge(float x, String reason) {
        // The edge zone is a tenth of the width. With a width of 480 the zone is 48, so x below 48
        // gives -1, x at 432 or more gives 1, and anything between gives 0.
        int edge = getWidth() / 10;
        int direction = x < edge ? -1 : (x >= getWidth() - edge ? 1 : 0);
        int page = mCurrentScreen + direction;
        if (direction == 0 || page < 0 || page >= getChildCount()) {
            cancelDragOverDelayed(reason);
        } else if (!mDragScrollPending) {
            mDragScrollPending = true;
            setPendingDragScroll(direction);
            postDelayed(mDragScroll, DRAG_SCROLL_DELAY);
        }
    }

    /** Stops a pending page scroll of the drag (the drag is over a folder icon, or has left the edge). */
    void cancelDragOverDelayed(String reason) {
        // With no turn pending this does nothing, so it can be called on every move without
        // logging.
        if (mDragScrollPending) {
            Log.v(getClass().getSimpleName(), "Drag scroll cancelled: " + reason);
            removeCallbacks(mDragScroll);
            mDragScrollPending = false;
            clearPendingDragScroll();
        }
    }

    public void setPageOnDragOver(int x, int y) {}

    /** With show/hide on, the indicator shows while the pages move and hides once they settle. */
    protected void showPageIndicatorWhileMoving(int duration) {
        if (mHideIndicator != null) {
            removeCallbacks(mHideIndicator);
            mPageIndicator.show();
            postDelayed(mHideIndicator, duration + 1000);
        }
    }

    /**
     * The sum of both factors is capped at 1. For example, a fast-scroll factor of 0.7 and a drag
     * factor of 0.6 give 1, not 1.3.
     */
    protected float getCylinderAnimationFactor() {
    	float scrollF = mFastScrollFactor.get();
    	float dragF = mDragFactor.get();
    	return Math.min(1, scrollF + dragF);
    }

    protected boolean isCylinderAnimating() {
    	return mFastScrollFactor.isAnimating() || mDragFactor.isAnimating();
    }

    protected float getFastScrollFactor() {
    	return mFastScrollFactor.get();
    }

    protected Scene getTopMostScene() {
    	// Returns the menu manager while it is open and the workspace otherwise, so callers reach
    	// the scene the user currently sees.
    	return mLauncher.getMenuManager().isOpened() ? mLauncher.getMenuManager() : mLauncher.getWorkspace();
    }

    public RectF getCurrentScaledRect() {
    	return mScaledRect;
    }

    protected RectF getTopMostScaledRect() {
    	return getTopMostScene().mScaledRect;
    }
    
    /**
     * Unlike the two-argument constructor, this one never creates mHideIndicator, so page
     * indicator show/hide stays off for scenes built this way.
     */
    public Scene(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Scene, defStyle, 0);
        init(a);

        mTransPaint.setARGB(100, 255, 255, 255);
    }

    public Scene(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (LauncherConfig.getBoolean("pageIndicatorShowHide", false)) {
            // Hides the indicator only when the current screen equals mNextScreen, meaning no
            // other target screen is recorded when the timer fires.
            mHideIndicator = new Runnable() {
                @Override
                public void run() {
                    if (mCurrentScreen == mNextScreen)
                        mPageIndicator.hide();
                }
            };
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Scene);
        init(a);
    }

    /**
     * Styled attributes are read by index: 0 to 3 for background padding, 4 to 7 for border
     * padding, 8 and 9 for the zoom scales (default 0.75 and 0.5) and 10 and 11 for the page gaps.
     * Every dimension defaults to 0.
     */
    private void init(TypedArray a) {
        mScrollInterpolator = new DecelerateInterpolator(1f);
        mScroller = new ScalarAnimator(mScrollInterpolator);

        mPageIndicatorTop = getResources().getDimensionPixelSize(samsung.tw4.nextgen.R.dimen.pageindicator_top);
        mPageBackgroundPaddingLeft = a.getDimensionPixelSize(0, 0);
        mPageBackgroundPaddingTop = a.getDimensionPixelSize(1, 0);
        mPageBackgroundPaddingRight = a.getDimensionPixelSize(2, 0);
        mPageBackgroundPaddingBottom = a.getDimensionPixelSize(3, 0);
        mPageBorderPaddingLeft = a.getDimensionPixelSize(4, 0);
        mPageBorderPaddingTop = a.getDimensionPixelSize(5, 0);
        mPageBorderPaddingRight = a.getDimensionPixelSize(6, 0);
        mPageBorderPaddingBottom = a.getDimensionPixelSize(7, 0);
        mPageGap = a.getDimensionPixelSize(10, 0);
        mZoomPageGap = a.getDimensionPixelSize(11, 0);
        mZoomScaleMain = a.getFloat(8, 0.75f);
        mZoomScaleSide = a.getFloat(9, 0.5f);

        mFastScrollFactor = new ScalarAnimator(400L);
        mDragFactor = new ScalarAnimator(400L);
        mPendingDragScrollFactor = new ScalarAnimator(200L);
        // Recycling returns the TypedArray to its pool, so every read from a has to come before
        // this line.
        a.recycle();
    }
}
