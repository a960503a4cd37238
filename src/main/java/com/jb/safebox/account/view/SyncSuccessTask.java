/*
 * Success end of the password change: it hides the loading indicator, stores newPassword as the
 * custom key, then has the layer reset its form and save the same password.
 */
package com.jb.safebox.account.view;

import com.jb.safebox.account.AccountManager2;

class SyncSuccessTask implements Runnable {
	final ProfileUploadCallback parent;

	SyncSuccessTask(ProfileUploadCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.parent.layer.loadingHelper.dismiss();
		AccountManager2.updateCustomKey(parent.parent.newPassword);
		parent.parent.layer.resetAfterSuccess();
		parent.parent.layer.savePassword(parent.parent.newPassword);
	}
}
