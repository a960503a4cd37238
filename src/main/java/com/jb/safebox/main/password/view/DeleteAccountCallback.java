/*
 * Confirm-dialog listener for deleting the account shown in a URLAccountInfoLayer. The left button
 * only dismisses the dialog. The right button deletes the account, shows a "deleted" toast and
 * hides the info layer.
 */
package com.jb.safebox.main.password.view;

import android.widget.Toast;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.password.PasswordSync;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.NetworkUtils;
import com.jb.utils.view.ViewLayerManager;

class DeleteAccountCallback implements ConfirmListener {

	final URLAccountInfoLayer layer;
	final ConfirmDialog dialog;
	
	DeleteAccountCallback(URLAccountInfoLayer layer, ConfirmDialog dialog){
		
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

        // The remote delete through PasswordSync runs only when a network is available and a user
        // is signed in. Offline or signed out, it is skipped, but the local delete below still
        // runs.
        if (NetworkUtils.isNetworkAvailable(LauncherApplication.getInstance()) && AccountManager2.currentAccount() != null) {
            PasswordSync.deleteAccount(layer.account, LauncherApplication.getInstance());
        }

        // Reads layer.account at click time, so the account deleted is whichever one the layer
        // holds when the button is pressed.
        UrlAccountHelper.deleteAccount(layer.account);

        Toast.makeText(LauncherApplication.getInstance(), R.string.deleted_str, Toast.LENGTH_SHORT)
             .show();

        ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_info);
	}
}
