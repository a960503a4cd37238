/*
 * Listener for the login-guide TrialVipDialog that URLAccountListView posts. Both buttons dismiss
 * the dialog, and each records its own statistics event. Only the right button also opens the
 * login layer.
 */
package com.jb.safebox.main.password.view;

import com.jb.safebox.R;
import com.jb.safebox.main.TrialVipDialog;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.view.ViewLayerManager;

class LoginGuideCallback implements ConfirmListener {

	final URLAccountListView listView;
	final TrialVipDialog dialog;
	
	LoginGuideCallback(URLAccountListView listView, TrialVipDialog dialog) {
		
		this.listView = listView;
		this.dialog = dialog;
	}
	
	@Override
	public void onLeftClick() {
		
        dialog.dismiss();
        StatisticsManager.getInstance().trackEvent("c000_login_guide_cancel");
	}

	@Override
	public void onRightClick() {
		
        dialog.dismiss();
        ViewLayerManager.getInstance().showLayer(R.id.layer_login);
        StatisticsManager.getInstance().trackEvent("c000_login_guide_ok");
	}
}
