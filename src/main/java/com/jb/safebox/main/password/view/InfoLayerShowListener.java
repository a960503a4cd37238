/*
 * Sets the shared static URLAccountInfoLayer.sIsAnim flag while the info layer's show animation
 * runs and clears it when the animation ends; unlike the hide listener, it leaves the layer in
 * place.
 */
package com.jb.safebox.main.password.view;

import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Animation listener that tracks the info layer's animating state.
 */
class InfoLayerShowListener extends AnimationEndListener {
    final URLAccountInfoLayer layer;

    InfoLayerShowListener(URLAccountInfoLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        URLAccountInfoLayer.sIsAnim = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        URLAccountInfoLayer.sIsAnim = false;
    }
}
