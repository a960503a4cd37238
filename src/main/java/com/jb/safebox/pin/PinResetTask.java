/*
 * Clears the activity's error flag and entered pin, then refreshes the shown pin length.
 */
package com.jb.safebox.pin;

class PinResetTask implements Runnable {
    final PinActivity activity;

    PinResetTask(PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pinError = false;
        activity.pinCode = "";
        activity.updatePinLength();
    }
}
