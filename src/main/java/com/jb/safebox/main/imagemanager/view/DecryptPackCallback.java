/*
 * Handles the confirm dialog for exporting a whole folder. The left button only closes the dialog.
 * The right button closes it, queues export of every image in the layer's folder under the chosen
 * name and records a statistics event.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

class DecryptPackCallback implements ConfirmListener {

  private final ImageFolderInfoLayer layer;
  private final ConfirmDialog dialog;
  private final String folderName;

  DecryptPackCallback(ImageFolderInfoLayer layer, ConfirmDialog dialog, String folderName) {
    this.layer = layer;
    this.dialog = dialog;
    this.folderName = folderName;
  }

  @Override
  public void onLeftClick() {
    dialog.dismiss();
  }

  @Override
  public void onRightClick() {
    dialog.dismiss();
    ImageTaskQueue.exportImages(layer.folder.images, folderName);
    StatisticsManager.getInstance().trackEvent("pic_pack_decryp");
  }
}
