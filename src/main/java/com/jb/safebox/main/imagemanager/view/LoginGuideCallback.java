/*
 * Handles the two buttons of the login guide dialog. Cancel closes it; confirm closes it and opens
 * the login layer. Each path records its own statistics event.
 */
package com.jb.safebox.main.imagemanager.view;

import com.jb.safebox.R;
import com.jb.safebox.main.TrialVipDialog;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.view.ViewLayerManager;

class LoginGuideCallback implements ConfirmListener {

  final ImageManagerView managerView;
  final TrialVipDialog guide;

  LoginGuideCallback(ImageManagerView managerView, TrialVipDialog guide) {
    this.managerView = managerView;
    this.guide = guide;
  }

  @Override
  public void onLeftClick() {
    guide.dismiss();
    StatisticsManager.getInstance().trackEvent("c000_login_guide_cancel");
  }

  @Override
  public void onRightClick() {
    guide.dismiss();
    ViewLayerManager.getInstance().showLayer(R.id.layer_login);
    StatisticsManager.getInstance().trackEvent("c000_login_guide_ok");
  }
}
