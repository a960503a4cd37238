/*
 * When the layer's closing animation ends, this hides the protect layer, removes the album-choose
 * layer view through the layer manager and clears the layer's dismissing flag.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.animation.Animation;

import com.jb.safebox.R;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewLayerManager;

class LayerAnimationListener extends AnimationEndListener {
    final AlbumChooseLayer layer;
    final ViewLayerManager layerManager;

    LayerAnimationListener(AlbumChooseLayer layer, ViewLayerManager layerManager) {
        this.layer = layer;
        this.layerManager = layerManager;
    }

    @Override
    public void onAnimationEnd(Animation anim) {
        layerManager.hideLayer(R.id.layer_protect);
        layerManager.dismissView(layer);
        layer.dismissing = false;
    }
}
