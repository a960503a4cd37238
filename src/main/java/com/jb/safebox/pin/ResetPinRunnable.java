/*
 * Clears the pin error flag and the entered code, then updates the shown pin length.
 */
package com.jb.safebox.pin;

class ResetPinRunnable implements Runnable {

	final PinActivity activity;

	ResetPinRunnable(PinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pinError = false;
		activity.pinCode = "";
		activity.updatePinLength();
	}

}
