/*
 * Opens the folder rename layer for the info layer's folder, handing over the folder as callback
 * data, and then hides the protect layer.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.R;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

class FolderRenameRunnable implements Runnable {

  private final ImageFolderInfoLayer layer;

  FolderRenameRunnable(ImageFolderInfoLayer layer) {
    this.layer = layer;
  }

  @Override
  public void run() {
    Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
    callback.data = layer.folder;
    ViewLayerManager.getInstance().showLayerWith(R.id.layer_folder_rename, callback);
    ViewLayerManager.getInstance().hideLayer(R.id.layer_protect);
  }
}
