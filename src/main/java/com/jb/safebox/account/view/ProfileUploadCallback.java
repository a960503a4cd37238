/*
 * Receives the change-password HTTP reply and passes a SyncSuccessTask or SyncFailureTask to
 * layer.post, so the follow-up UI work runs through the layer rather than inside this callback.
 */
package com.jb.safebox.account.view;

import com.jb.utils.http.HttpCallback;

class ProfileUploadCallback implements HttpCallback {
	final KeyVerifyCallback parent;

	ProfileUploadCallback(KeyVerifyCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(String result) {
		parent.layer.post(new SyncSuccessTask(ProfileUploadCallback.this));
	}

	@Override
	public void onFailure(int errorType, int errorCode, String errorMessage) {
		parent.layer.post(new SyncFailureTask(ProfileUploadCallback.this));
	}
}
