/*
 * Finishes the custom key restore begun by CustomKeyDialog. In every case it clears the dialog's
 * static instance and hides the loading dialog. On pass it stores password as the custom key and
 * sets the account_customer_key_crash preference to false. On fail it toasts the message and opens
 * a fresh key dialog.
 */
package com.jb.safebox.account.view;

import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.main.LoadingDialog;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.ToastUtils;

class PasswordOutCallback implements AccountManager2.CredentialCallback {
	final CustomKeyDialog dialog;
	final LoadingDialog loadingDialog;
	final String password;

	PasswordOutCallback(CustomKeyDialog dialog, LoadingDialog loadingDialog, String password) {
		this.dialog = dialog;
		this.loadingDialog = loadingDialog;
		this.password = password;
	}

	@Override
	public void onResult(boolean passed, String message) {
		// Cleared first because CustomKeyDialog.show() below does nothing while instance is
		// non-null.
		CustomKeyDialog.instance = null;
		loadingDialog.dismiss();
		if (passed) {
			AccountManager2.updateCustomKey(password);
			PreferenceHelper.getInstance("default_preference_file")
					.put("account_customer_key_crash", Boolean.valueOf(false));
		} else {
			ToastUtils.show(message);
			CustomKeyDialog.show();
		}
		// The third field records the outcome: "0" when passed, "1" when failed.
		StatisticsManager.getInstance().trackEvent("password_out_succ", new String[]{"",
				"", passed ? "0" : "1"});
	}
}
