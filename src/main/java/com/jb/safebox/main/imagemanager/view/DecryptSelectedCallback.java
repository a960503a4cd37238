/*
 * Handles the confirm dialog for exporting the images picked in the grid. On confirm it queues
 * their export under the target name, records an event and leaves selection mode; cancel only
 * closes the dialog.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

class DecryptSelectedCallback implements ConfirmListener {

  final ImageManagerView managerView;
  final ConfirmDialog dialog;
  final String targetName;

  DecryptSelectedCallback(ImageManagerView managerView, ConfirmDialog dialog, String targetName) {
    this.managerView = managerView;
    this.dialog = dialog;
    this.targetName = targetName;
  }

  @Override
  public void onLeftClick() {
    dialog.dismiss();
  }

  @Override
  public void onRightClick() {
    dialog.dismiss();
    ImageListAdapter adapter = (ImageListAdapter) managerView.imageGrid.getAdapter();
    // Export happens only in selection mode, but the mode is exited on confirm either way.
    // getSelectedItems hands the queue a copy, so clearing the selection afterwards does not empty
    // it.
    if (adapter.isSelectionMode()) {
      ImageTaskQueue.exportImages(adapter.getSelectedItems(), targetName);
      StatisticsManager.getInstance().trackEvent("pic_decryp");
    }
    managerView.exitSelectionMode();
  }
}
