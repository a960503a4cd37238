/*
 * Clears the pin error state on the activity's pin code container when run.
 */
package com.jb.safebox.pin;

class ClearPinErrorRunnable implements Runnable {

	final PinActivity activity;

	ClearPinErrorRunnable(PinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.pinCodeContainer.setPinError(false);
	}

}
