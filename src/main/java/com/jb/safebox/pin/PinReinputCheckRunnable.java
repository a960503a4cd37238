/*
 * Checks a completed 6-digit entry on the reinput view. The first entry is stored, and the second
 * is compared with it. A match saves the pin; a mismatch resets both entries. Input is unlocked
 * and the boxes are redrawn.
 */
package com.jb.safebox.pin;

import android.text.TextUtils;

class PinReinputCheckRunnable implements Runnable {

	final PinReinputView view;

	PinReinputCheckRunnable(PinReinputView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (TextUtils.isEmpty(view.firstPin)) {
			view.firstPin = view.pinInput;
			// Clearing the entry lets the user type the confirmation from an empty row.
			view.pinInput = "";
			view.showVerifyTips();
		} else {
			if (!view.pinInput.equals(view.firstPin)) { // mismatch
				view.pinInput = view.firstPin = "";
				view.showMismatch();
			} else {
				view.confirmPin();
			}
		}
		// Runs after every branch, releasing the lock onDigit set when the sixth digit arrived.
		view.inputLocked = false;
		view.refreshPinCodeBoxes();
	}

}
