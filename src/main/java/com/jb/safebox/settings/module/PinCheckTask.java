/*
 * Runnable that checks the PIN typed on the forgot-PIN screen. It clears the screen's pinLocked
 * flag first, so the flag is reset on both outcomes. A match moves on to re-entering the PIN; a
 * mismatch empties the input, redraws the dots and shows a wrong-PIN toast.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

class PinCheckTask implements Runnable {
    final SettingForgetPinActivity activity;

    PinCheckTask(SettingForgetPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pinLocked = false;
        if (AccountManager2.verifyPin(activity.pinInput)) {
            activity.goToPinReInput();
        } else {
            activity.pinInput = "";
            activity.refreshPinDots();
            ToastUtils.show(R.string.pin_wrong);
        }
    }
}
