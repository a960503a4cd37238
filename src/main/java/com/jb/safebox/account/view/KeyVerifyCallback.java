/*
 * Handles the credential check before a password change: on pass it asks AmazonApi.changePassword
 * to go from layer.currentPassword to newPassword, leaving the loading indicator up for
 * ProfileUploadCallback; on fail it hides the indicator and toasts.
 */
package com.jb.safebox.account.view;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.utils.ToastUtils;

class KeyVerifyCallback implements AccountManager2.CredentialCallback {
	final AccountCenterLayer layer;
	final String newPassword;

	KeyVerifyCallback(AccountCenterLayer layer, String newPassword) {
		this.layer = layer;
		this.newPassword = newPassword;
	}

	@Override
	public void onResult(boolean passed, String message) {
		if (passed) {
			AmazonApi.changePassword(layer.currentPassword, newPassword,
					new ProfileUploadCallback(KeyVerifyCallback.this));
		} else {
			layer.loadingHelper.dismiss();
			ToastUtils.show(R.string.login_send_code_fail);
		}
	}
}
