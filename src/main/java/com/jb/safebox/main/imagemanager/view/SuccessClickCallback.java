/*
 * Handles the success dialog: the right button closes it and records a statistics event.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

class SuccessClickCallback implements ConfirmListener {

  final ImageManagerView managerView;
  final ConfirmDialog dialog;

  SuccessClickCallback(ImageManagerView managerView, ConfirmDialog dialog) {
    this.managerView = managerView;
    this.dialog = dialog;
  }

  @Override
  public void onLeftClick() {
  }

  @Override
  public void onRightClick() {
    dialog.dismiss();
    StatisticsManager.getInstance().trackEvent("c000_pic_suc_click");
  }
}
