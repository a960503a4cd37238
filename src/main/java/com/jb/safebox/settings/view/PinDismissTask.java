/*
 * Runnable that closes the PIN timeout dialog after a 200 ms delay.
 */
package com.jb.safebox.settings.view;

class PinDismissTask implements Runnable {
    final PinTimeoutDialog dialog;

    PinDismissTask(PinTimeoutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
