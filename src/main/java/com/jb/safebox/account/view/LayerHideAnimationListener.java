/*
 * Finishes the login layer's hide animation. When the fade-slide ends, it hides the protect layer
 * that hideOverlay showed at the start, then removes the login layer from OverlayManager.
 */
package com.jb.safebox.account.view;

import android.view.animation.Animation;

import com.jb.safebox.R;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.OverlayManager;

class LayerHideAnimationListener extends AnimationEndListener {

    /** 所有者．*/
    final AccountLoginLayer layer;


    /**
     * 构造函数．
     * @param layerArg 所有者
     */
    LayerHideAnimationListener(final AccountLoginLayer layerArg) {
        layer = layerArg;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        OverlayManager.getInstance().hideOverlayDefault(R.id.layer_protect);
        OverlayManager.getInstance().removeOverlay(layer);
    }

}
