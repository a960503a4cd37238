package com.jb.safebox.pin;

import android.text.TextUtils;

class PinReInputCheckTask implements Runnable {

	final PinReinputView	view;

	PinReInputCheckTask(final PinReinputView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// An empty firstPin means this is the first entry, so it is stored and a second entry
		// is asked for.
		if (TextUtils.isEmpty(view.firstPin)) {
			view.firstPin = view.pinInput;
			view.pinInput = "";

			view.showVerifyTips();
		} else if (view.pinInput.equals(view.firstPin)) {
			view.confirmPin();

		} else {
			// On a mismatch both entries are cleared, so the user restarts from the first entry.
			view.pinInput = view.firstPin = "";
			view.showMismatch();
		}
		// Reopens input after the check; the caller blocks keys while this task is pending.
		view.inputLocked = false;
		view.refreshPinCodeBoxes();
	}
}
