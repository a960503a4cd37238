/*
 * Reads the server's login-state reply and chooses how newPassword is applied. The loading
 * indicator is hidden first in every outcome. A status mapped to OLD_USER goes to
 * layer.verifyAndSavePassword, and any other status starts the new-user flow. An HTTP failure, or
 * a reply that fails to parse, shows a failure toast.
 */
package com.jb.safebox.account.view;

import com.jb.safebox.R;
import com.jb.safebox.account.login.LoginUserState;
import com.jb.utils.ToastUtils;
import com.jb.utils.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

class LoginStateCallback implements HttpCallback {
	final AccountCenterLayer layer;
	final String newPassword;

	LoginStateCallback(AccountCenterLayer layer, String newPassword) {
		this.layer = layer;
		this.newPassword = newPassword;
	}

	@Override
	public void onSuccess(String result) {
		layer.loadingHelper.dismiss();
		try {
			JSONObject json = new JSONObject(result);
			int status = json.getInt("status");
			if (LoginUserState.getState(status) == LoginUserState.OLD_USER) {
				layer.verifyAndSavePassword(newPassword);
			} else {
				AccountCenterLayer.startNewUserFlow(layer, newPassword);
			}
		} catch (JSONException e) {
			ToastUtils.show(R.string.login_send_code_fail);
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(int errorType, int errorCode, String errorMessage) {
		layer.loadingHelper.dismiss();
		ToastUtils.show(R.string.login_send_code_fail);
	}
}
