/*
 * Failure end of the password change: it hides the loading indicator and shows the generic failure
 * toast, leaving the fields and the stored key unchanged.
 */
package com.jb.safebox.account.view;

import com.jb.safebox.R;
import com.jb.utils.ToastUtils;

class SyncFailureTask implements Runnable {
	final ProfileUploadCallback parent;

	SyncFailureTask(ProfileUploadCallback parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.parent.layer.loadingHelper.dismiss();
		ToastUtils.show(R.string.login_send_code_fail);
	}
}
