/*
 * Handles the confirm dialog for deleting the folder shown in the folder info layer; cancel only
 * closes the dialog.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.R;
import com.jb.safebox.main.imagemanager.ImageStatReporter;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.view.ViewLayerManager;

class DeleteAlbumCallback implements ConfirmListener {

  private final ImageFolderInfoLayer layer;
  private final ConfirmDialog dialog;

  DeleteAlbumCallback(ImageFolderInfoLayer layer, ConfirmDialog dialog) {
    this.layer = layer;
    this.dialog = dialog;
  }

  @Override
  public void onLeftClick() {
    dialog.dismiss();
  }

  @Override
  public void onRightClick() {
    dialog.dismiss();
    // Queues the deletion and closes the info layer, then reports the deletion using the folder
    // reference the layer still holds.
    ImageTaskQueue.deleteFolder(layer.folder);
    ViewLayerManager.getInstance().hideLayer(R.id.layer_folder_info);
    ImageStatReporter.reportFolderSource("sample_album_del", layer.folder);
  }

}
