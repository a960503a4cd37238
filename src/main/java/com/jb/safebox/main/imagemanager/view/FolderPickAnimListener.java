/*
 * When the folder pick layer's animation ends, removes the protect layer and then dismisses the
 * pick layer itself through the given layer manager.
 */
package com.jb.safebox.main.imagemanager.view;

import android.view.animation.Animation;

import com.jb.safebox.R;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewLayerManager;

class FolderPickAnimListener extends AnimationEndListener {

  private final ViewLayerManager layerManager;
  private final FolderPickLayer layer;

  FolderPickAnimListener(FolderPickLayer layer, ViewLayerManager layerManager) {
    this.layer = layer;
    this.layerManager = layerManager;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    layerManager.hideLayer(R.id.layer_protect);
    layerManager.dismissView(layer);
  }
}
