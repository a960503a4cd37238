/*
 * Returns 7f for an elapsed fraction f, so 0.5 gives 3.5 and the bar's animation runs seven times
 * faster.
 */
package com.jb.utils.view;

import android.view.animation.Interpolator;

class ProgressInterpolator implements Interpolator {
    final GoProgressBar bar;

    ProgressInterpolator(GoProgressBar goProgressBar) {
        bar = goProgressBar;
    }

    @Override
    public float getInterpolation(float f) {
        return f * 7.0f;
    }
}
