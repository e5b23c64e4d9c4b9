/*
 * Holds one animated float. start or to records the start value, target, start time and duration;
 * each get then computes the value for the current uptime, applies the optional interpolator to
 * the elapsed fraction, and ends the animation once that fraction reaches 1. abort freezes the
 * value where it is.
 */
package com.sec.android.app.twlauncher;

import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * Animates one float over time (SystemClock.uptimeMillis). The value starts at 0; when no
 * animation runs, it is where the last one ended or was aborted. The default duration is 300 ms
 * and the default interpolation linear.
 * <p>
 * Only get() ends an animation: it stays animating until a get() at or past its end time has
 * answered the target, so callers that read the value only while isAnimating() (e.g.
 * {@code if (a.isAnimating()) v = a.get();}) still take the final value.
 */
public class ScalarAnimator {
    private static final int DEFAULT_DURATION = 300;

    private Interpolator mInterpolator;
    /**
     * This is the duration to(target) uses when none is given; the long constructor casts its
     * argument to int.
     */
    private final int mDefaultDuration;
    private float mFrom;
    private float mTo;
    private float mValue;
    private long mStartTime;
    private int mDuration;
    private boolean mAnimating;

    public ScalarAnimator() {
        this(DEFAULT_DURATION, null);
    }

    public ScalarAnimator(Interpolator interpolator) {
        this(DEFAULT_DURATION, interpolator);
    }

    public ScalarAnimator(long duration) {
        this((int) duration, null);
    }

    public ScalarAnimator(int duration, Interpolator interpolator) {
        mDefaultDuration = duration;
        mInterpolator = interpolator;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /** Animates from the current value to target over the default duration. */
    public void to(float target) {
        to(target, mDefaultDuration);
    }

    public void to(float target, int duration) {
        // It starts from get(), so retargeting mid-animation carries on from the present value
        // without a jump.
        start(get(), target, duration);
    }

    /** from == to, or no duration, sets the value at once without animating. */
    public void start(float from, float to, int duration) {
        mFrom = from;
        mTo = to;
        mStartTime = SystemClock.uptimeMillis();
        mDuration = duration;
        // start(0, 10, 0) sets the value to 10 at once and leaves isAnimating false.
        mAnimating = from != to && duration > 0;
        mValue = mAnimating ? from : to;
    }

    public float get() {
        return get(SystemClock.uptimeMillis());
    }

    /** The value at uptime; an animation whose time is over ends here at its target. */
    public float get(long uptime) {
        if (mAnimating) {
            // Started at 1000 with duration 300, an uptime of 1150 gives t 0.5 and, with linear
            // interpolation, a value halfway between from and to.
            float t = (uptime - mStartTime) / (float) mDuration;
            if (t >= 1) {
                mAnimating = false;
                // The target is set exactly rather than through the interpolator, so the end value
                // never depends on what the interpolator answers at 1.
                mValue = mTo;
            } else {
                if (t < 0) {
                    // An uptime earlier than the start holds the value at from.
                    t = 0;
                }
                if (mInterpolator != null) {
                    t = mInterpolator.getInterpolation(t);
                }
                mValue = mFrom + (mTo - mFrom) * t;
            }
        }
        return mValue;
    }

    /** True until a get() has answered the target of the last animation. */
    public boolean isAnimating() {
        return mAnimating;
    }

    /** Stops at the current value. Returns true when an animation was running. */
    public boolean abort() {
        // When an animation runs, the get below brings mValue up to now, and true is returned even
        // if that get itself ended the animation.
        if (!mAnimating) {
            return false;
        }
        get();
        mAnimating = false;
        return true;
    }
}
