/*
 * Animates only when drawn: there is no timer here, so the owner must call drawGL every frame
 * until getState reports finished. setParams arms it, the first drawGL stamps the start time, and
 * each call turns the elapsed uptime into progress, interpolates it and draws the handler
 * translated between src and dst. The frame that reaches progress 1 finishes it and calls the
 * listener. From then on drawGL draws nothing until setParams is called again.
 */
package com.sec.android.app.twlauncher;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Flies a drawing from src to dst: each drawGL draws the DispatchDrawGL translated to the point
 * reached by the interpolated progress. The clock starts at the first drawGL. On the frame that
 * reaches dst the state becomes 4 (finished) and the listener hears onGLAnimEnd.
 * States: 0 no parameters, 1 ready, 2 running, 4 finished.
 */
public class GLAnim {
    private static final int STATE_IDLE = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_RUNNING = 2;
    /**
     * Package-visible so callers can compare getState against it.
     */
    static final int STATE_FINISHED = 4;

    /** Told when an animation has drawn its last frame, at dst. */
    public interface GLAnimLstnr {
        void onGLAnimEnd(GLAnim anim);
    }

    private final Interpolator mInterpolator;
    private GLSurfaceViewGroup.DispatchDrawGL mDrawHandler;
    private final PointF mSrc = new PointF();
    private final PointF mDst = new PointF();
    private int mDuration;
    private GLAnimLstnr mLstnr;
    private int mState = STATE_IDLE;
    private long mStartTime;
    /**
     * Raw time fraction, before the interpolator is applied.
     */
    private float mProgress;

    public GLAnim(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * @param view the view being moved (not read: drawHandler draws it)
     * @param drawHandler draws it, at the origin of the canvas it is given
     * @param transView the view the move belongs to (not read)
     * @param src start point of the drawing's origin, in the coordinates of the canvas given to drawGL
     * @param dst end point, same coordinates
     * @param duration in ms
     */
    public void setParams(View view, GLSurfaceViewGroup.DispatchDrawGL drawHandler, View transView,
            PointF src, PointF dst, int duration) {
        mDrawHandler = drawHandler;
        mSrc.set(src);
        mDst.set(dst);
        mDuration = duration;
        // Also restarts a running or finished animation: the clock starts over at the next drawGL.
        mProgress = 0;
        mState = STATE_READY;
    }

    public void setLstnr(GLAnimLstnr lstnr) {
        mLstnr = lstnr;
    }

    public void drawGL(GLCanvas canvas) {
        // Idle and finished animations draw nothing, so after its last frame the moved drawing is
        // no longer drawn through this object.
        if (mState == STATE_IDLE || mState == STATE_FINISHED) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mState == STATE_READY) {
            mStartTime = now;
            mState = STATE_RUNNING;
        }
        // A zero or negative duration jumps straight to dst on the first frame. Example: duration
        // 300, 150 ms after the start, gives progress 0.5.
        mProgress = mDuration <= 0 ? 1 : Math.min(1, (now - mStartTime) / (float) mDuration);
        float f = mInterpolator.getInterpolation(mProgress);
        canvas.save();
        // Linear blend by the interpolated fraction, which an overshooting interpolator can push
        // past 0..1: src 0,0 to dst 100,40 at f 0.5 gives 50,20.
        canvas.translate(mSrc.x + (mDst.x - mSrc.x) * f, mSrc.y + (mDst.y - mSrc.y) * f);
        mDrawHandler.dispatchDrawGL(canvas);
        canvas.restore();
        // The final frame is drawn at dst before the listener hears the end, so a listener that
        // removes the view does so after that frame.
        if (mProgress >= 1) {
            mState = STATE_FINISHED;
            if (mLstnr != null) {
                mLstnr.onGLAnimEnd(this);
            }
        }
    }

    public int getState() {
        return mState;
    }

    /** Time progress 0..1 as of the last drawGL. */
    public float getProgress() {
        return mProgress;
    }
}
