package com.jb.safebox.pin;

import android.text.TextUtils;

class PinReInputCheckTask implements Runnable {

	final PinReinputView	activity;

	PinReInputCheckTask(final PinReinputView activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// An empty firstPin means this is the first entry, so it is stored and a second entry
		// is asked for.
		if (TextUtils.isEmpty(activity.firstPin)) {
			activity.firstPin = activity.pinInput;
			activity.pinInput = "";

			activity.showVerifyTips();
		} else if (activity.pinInput.equals(activity.firstPin)) {
			activity.confirmPin();

		} else {
			// On a mismatch both entries are cleared, so the user restarts from the first entry.
			activity.pinInput = activity.firstPin = "";
			activity.showMismatch();
		}
		// Reopens input after the check; the caller blocks keys while this task is pending.
		activity.inputLocked = false;
		activity.refreshPinCodeBoxes();
	}
}
