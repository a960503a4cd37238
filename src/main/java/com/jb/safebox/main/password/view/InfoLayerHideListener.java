package com.jb.safebox.main.password.view;

import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

import com.jb.utils.view.ViewLayerManager;

/**
 * Keeps URLAccountInfoLayer.sIsAnim set while the hide animation runs; at the end it clears the
 * flag and removes the layer from the layer manager.
 */
class InfoLayerHideListener extends AnimationEndListener {
    final URLAccountInfoLayer layer;

    InfoLayerHideListener(URLAccountInfoLayer layer) {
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
        ViewLayerManager.getInstance().dismissView(layer);
    }
}
