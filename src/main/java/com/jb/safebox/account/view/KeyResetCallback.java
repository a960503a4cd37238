/*
 * Handles the result of a key reset started from AccountCenterLayer: the loading indicator is
 * hidden in both outcomes, success stores newPassword as the custom key, clears the three password
 * fields and animates the pager back to page 0, and failure shows a generic toast.
 */
package com.jb.safebox.account.view;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

class KeyResetCallback implements AccountManager2.CredentialCallback {
	final AccountCenterLayer layer;
	final String newPassword;

	KeyResetCallback(AccountCenterLayer layer, String newPassword) {
		this.layer = layer;
		this.newPassword = newPassword;
	}

	@Override
	public void onResult(boolean success, String message) {
		layer.loadingHelper.dismiss();
		if (success) {
			AccountManager2.updateCustomKey(newPassword);
			layer.currentPasswordInput.setText("");
			layer.newPasswordInput.setText("");
			layer.repeatPasswordInput.setText("");
			layer.viewPager.setCurrentItem(0, true);
			ToastUtils.show(R.string.private_key_reset_success_tips);
		} else {
			ToastUtils.show(R.string.login_send_code_fail);
		}
	}
}
