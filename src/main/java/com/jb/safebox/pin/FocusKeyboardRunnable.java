/*
 * Gives the customer key password field focus, then shows the soft keyboard for it.
 */
package com.jb.safebox.pin;

import com.jb.utils.KeyboardUtils;

class FocusKeyboardRunnable implements Runnable {

	final CustomerKeyActivity activity;

	FocusKeyboardRunnable(CustomerKeyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.passwordInput.requestFocus();
		KeyboardUtils.setSoftInputVisible(activity.passwordInput, true);
	}

}
