/*
 * Copies each animated degree value into the circle bar's progress field and asks for a redraw, so
 * onDraw sweeps that many degrees.
 */
package com.jb.utils.view;

import android.animation.ValueAnimator;

class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CircleProgressBar bar;

    ProgressUpdateListener(CircleProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        bar.progress = (Integer) animation.getAnimatedValue();
        bar.invalidate();
    }
}
