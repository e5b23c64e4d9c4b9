/*
 * Base for launcher overlay views whose children are drawn through GL rather than the normal view
 * canvas. Software child drawing is suppressed and postInvalidate requests a GL frame instead.
 * Subclasses share its animation, drag and pinch state fields. drawGLDrawable rasterizes a
 * Drawable once into a retained surface that callers pass back on later frames. Animate moves one
 * child from its current hit rect to a target rect over 300 ms.
 */
package com.sec.android.app.twlauncher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nemustech.tiffany.widget.TFAnimateEngine;

public abstract class QuickView extends FrameLayout implements GLSurfaceViewGroup.DispatchDrawGL {
    protected Drawable mAddDrawable;
    protected int mAnimationDuration;
    protected long mAnimationStartTime;
    protected int mCurrentPage;
    protected int mDeleteIndex;
    protected View mDeleteView;
    protected boolean mEnabledChildAnimation;
    protected Launcher mLauncher;
    protected int mPinchIndex;
    protected Drawable mScreenBgDrawable;
    protected Drawable mScreenBgDrawable2;
    protected View mTouchedView;
    protected int mTouchState;
    protected Rect[] mStartRects = null;
    protected Rect[] mFinishRects = null;
    protected Rect[] mChildRects = null;
    protected Rect[] mCurrentRects = null;
    /**
     * drawCloseAnimation starts only from this value.
     */
    protected int mAnimationState = 7;
    protected int mDraggingIndex;
    protected int mOriginDragIndex;
    protected int mPinchOutIndex = 0;
    protected boolean mMultiTouchUsed = false;
    protected boolean mPinchOutProcess = false;
    protected int mMovePinchStart;
    protected Rect mScreenBgDrawablePadding = new Rect();
    protected Rect mTmpRect = new Rect();
    protected Rect mScreenRect = new Rect();
    protected View mDraggingView = null;

    public QuickView(Context context) {
        this(context, null);
    }

    public QuickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mTouchState = 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    @Override
    public boolean dispatchDrawGL(GLCanvas canvas) {
        // The base version draws nothing and returns false.
        return false;
    }

    @Override
    public void postInvalidate() {
        // Redirects invalidation to a GL frame request.
        GLSurfaceViewGroup.requestFrame(this);
    }

    boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Draws nothing but reports the child as drawn.
        return true;
    }

    void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
    }

    public int getCurrentPage() {
        return this.mCurrentPage;
    }

    /**
     * Returns null and draws nothing unless the source width and height are each between 1 and the
     * view's size. When surface is null it renders the drawable into a bitmap of the source size
     * and preloads the new surface; the caller keeps the returned surface and passes it back to
     * skip re-rendering. A negative layerAlpha leaves alpha alone, and only the first three color
     * entries are used.
     */
    protected GLCanvas.RetainedSurface drawGLDrawable(GLCanvas canvas, GLCanvas.RetainedSurface surface, Drawable drawable, Rect sourceBounds, Rect destBounds, float layerAlpha, float[] colors) {
        GLCanvas.RetainedSurface rs = null;
        int dw = sourceBounds.right - sourceBounds.left;
        Point viewSize = new Point(getWidth(), getHeight());
        if (dw >= 1 && dw <= viewSize.x) {
            int dh = sourceBounds.bottom - sourceBounds.top;
            if (dh >= 1 && dh <= viewSize.y) {
                // save and restore keep the accumulated alpha and color from affecting later
                // draws.
                canvas.save();
                rs = surface;
                if (rs == null) {
                    drawable.setBounds(sourceBounds);
                    Bitmap drawingBuffer = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888);
                    Canvas drawingCanvas = new Canvas(drawingBuffer);
                    drawable.draw(drawingCanvas);
                    rs = new GLCanvas.RetainedSurface(drawingBuffer);
                    canvas.preloadSurface(rs);
                }
                if (layerAlpha >= 0.0f) {
                    canvas.accumulateAlpha(layerAlpha);
                }
                if (colors != null) {
                    canvas.accumulateColor(colors[0], colors[1], colors[2]);
                }
                canvas.drawSurface(rs, destBounds.left, destBounds.top, destBounds.right, destBounds.bottom);
                canvas.restore();
            }
        }
        return rs;
    }

    /**
     * Open runs 400 ms; close runs 300 ms.
     */
    public void drawOpenAnimation() {
        this.mAnimationState = 1;
        this.mAnimationDuration = 400;
    }

    public void drawCloseAnimation() {
        if (this.mAnimationState == 7) {
            this.mAnimationState = 3;
            this.mAnimationDuration = 300;
        }
    }

    protected class Animate implements Runnable {
        private TFAnimateEngine mAnimateEngine;
        private Rect[] mDestRects;
        private Scroller mScroller;
        private Rect[] mStartRects;
        private View mTargetView;
        private Rect[] mResultRects = {new Rect()};

        Animate() {
            this.mStartRects = new Rect[]{new Rect()};
            this.mDestRects = new Rect[]{new Rect()};
            this.mAnimateEngine = new TFAnimateEngine();
            this.mScroller = new Scroller(QuickView.this.getContext(), new DecelerateInterpolator());
        }

        /**
         * Cancels any pending step first, so restarting mid-move begins from the view's current
         * hit rect. The scroller runs 0 to 100 over 300 ms, and run divides it by 100 to get the 0
         * to 1 fraction.
         */
        public void start(View targetView, Rect destRect) {
            stop();
            this.mTargetView = targetView;
            targetView.getHitRect(this.mStartRects[0]);
            this.mDestRects[0].set(destRect);
            this.mScroller.startScroll(0, 0, 100, 0, 300);
            QuickView.this.post(this);
        }

        public void stop() {
            QuickView.this.removeCallbacks(this);
        }

        @Override
        public void run() {
            // While the scroller runs, each step lays out the interpolated rect and reposts
            // itself; the last step lays out the exact target.
            boolean more = this.mScroller.computeScrollOffset();
            int x = this.mScroller.getCurrX();
            this.mAnimateEngine.getRect(this.mStartRects, this.mDestRects, this.mResultRects, x / 100.0f);
            if (more) {
                this.mTargetView.layout(this.mResultRects[0].left, this.mResultRects[0].top, this.mResultRects[0].right, this.mResultRects[0].bottom);
                QuickView.this.invalidate();
                QuickView.this.post(this);
                return;
            }
            this.mTargetView.layout(this.mDestRects[0].left, this.mDestRects[0].top, this.mDestRects[0].right, this.mDestRects[0].bottom);
            QuickView.this.invalidate();
        }
    }
}
