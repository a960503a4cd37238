/*
 * Whenever an animation of the integral wall layer ends, including after a cancel, this listener
 * waits 300 ms and then has SelectDefaultCardTask select the layer's default card.
 */
package com.jb.safebox.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class AnimationEndListener extends AnimatorListenerAdapter {
    final IntegralWallLayer layer;

    AnimationEndListener(IntegralWallLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        layer.postDelayed(new SelectDefaultCardTask(this), 300);
    }
}
