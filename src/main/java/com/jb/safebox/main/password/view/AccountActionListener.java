/*
 * Handles taps on a matched account in the URL account auto-fill panel. A plain pick and a copy
 * both hide the auto-fill layer first and then hand the chosen UrlAccount to EventBus subscribers:
 * a pick posts a PasswordEvent, and a copy posts a PasswordChangedEvent with its flag set to true.
 */
package com.jb.safebox.main.password.view;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.MatchPanelAdapter.MatchPanelListener;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;

class AccountActionListener implements MatchPanelListener {
	
	final URLAccountAutoFillLayer layer;
	
	AccountActionListener(URLAccountAutoFillLayer layer){
		
		this.layer = layer;
	}

	@Override
	public void onItemClicked(UrlAccount account) {
		
    	ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_auto_fill);
        EventBus.getDefault().post(new EventMessages.PasswordEvent(account));
	}

	@Override
	public void onItemCopied(UrlAccount account) {
		
    	ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_auto_fill);
        EventBus.getDefault().post(new EventMessages.PasswordChangedEvent(account, true));
	}
}
