/*
 * Runnable that closes the clipboard timeout dialog; the dialog's click handler posts it with a
 * 200 ms delay.
 */
package com.jb.safebox.settings.view;

class ClipboardDismissTask implements Runnable {
    final ClipboardTimeoutDialog dialog;

    ClipboardDismissTask(ClipboardTimeoutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
