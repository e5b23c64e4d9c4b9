/*
 * Maps animation time through viscousFluid and multiplies the result by NORMALIZE, so the curve
 * ends exactly at 1.
 */
package com.sec.android.app.twlauncher;

import android.view.animation.Interpolator;

/**
 * The viscous-fluid curve: an exponential pull to the target, then an exponential settle,
 * scaled so that f(0) = 0 and f(1) = 1.
 */
public class ViscousFluidInterpolator implements Interpolator {
    /** How sharp the curve is: the time scale of the exponentials. */
    private static final float SCALE = 8.0f;
    /**
     * viscousFluid(1) is about 0.9994 (1 - exp(-7), scaled into the second part), so NORMALIZE is
     * about 1.0006.
     */
    private static final float NORMALIZE = 1.0f / viscousFluid(1.0f);

    private static float viscousFluid(float x) {
        x *= SCALE;
        // An input of 0.125 makes x exactly 1, where both parts give exp(-1), about 0.368: over a
        // third of the distance is covered in the first eighth of the time.
        if (x < 1.0f) {
            x -= 1.0f - (float) Math.exp(-x);
        } else {
            float start = 0.36787944117f; // exp(-1), the value of the first part at x = 1
            x = 1.0f - (float) Math.exp(1.0f - x);
            x = start + x * (1.0f - start);
        }
        return x;
    }

    @Override
    public float getInterpolation(float input) {
        return viscousFluid(input) * NORMALIZE;
    }
}
