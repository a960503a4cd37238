/*
 * Runnable that, when run, clears the error state of the activity's PIN code container.
 */
package com.jb.safebox.pin;

/**
 * @Title: PinErrorResetTask
 */
class PinErrorResetTask implements Runnable {

	final PinActivity	activity;

	PinErrorResetTask(final PinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.pinCodeContainer.setPinError(false);
	}
}
