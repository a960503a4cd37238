/*
 * Handles the confirm dialog for deleting selected images. On confirm it queues deletion of each
 * selected grid image and leaves selection mode; cancel only closes the dialog.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.imagemanager.db.ImageItem;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

import java.util.List;

class DeleteSelectedCallback implements ConfirmListener {

  final ImageManagerView managerView;
  final ConfirmDialog dialog;

  DeleteSelectedCallback(ImageManagerView managerView, ConfirmDialog dialog) {
    this.managerView = managerView;
    this.dialog = dialog;
  }

  @Override
  public void onLeftClick() {
    dialog.dismiss();
  }

  @Override
  public void onRightClick() {
    dialog.dismiss();
    // Works on a copy of the selection, with one deleteImage call per item. An empty selection
    // queues nothing but still exits selection mode.
    List<ImageItem> items = ((ImageListAdapter) managerView.imageGrid.getAdapter()).getSelectedItems();
    for (int i = 0; i < items.size(); i++) {
      ImageTaskQueue.deleteImage(items.get(i));
    }
    managerView.exitSelectionMode();
  }
}
