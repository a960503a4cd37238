package com.jb.safebox.pin;

import android.text.TextUtils;

class PinReInputCheckTask implements Runnable {

	final PinReInputActivity	activity;

	PinReInputCheckTask(final PinReInputActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// An empty confirmedPin means this is the first entry, so it is stored and a second entry
		// is asked for.
		if (TextUtils.isEmpty(activity.confirmedPin)) {
			activity.confirmedPin = activity.pinBuffer;
			activity.pinBuffer = "";

			activity.showVerifyTip();
		} else if (activity.pinBuffer.equals(activity.confirmedPin)) {
			activity.savePinAndFinish();

		} else {
			// On a mismatch both entries are cleared, so the user restarts from the first entry.
			activity.pinBuffer = activity.confirmedPin = "";
			activity.onPinMismatch();
		}
		// Reopens input after the check; the caller blocks keys while this task is pending.
		activity.inputDone = false;
		activity.updatePinDisplay();
	}
}
