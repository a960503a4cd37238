/*
 * Checks the PIN collected in SettingForgetPinActivity: on a match it moves on to PIN re-entry,
 * otherwise it clears the entry, redraws the dots and shows a wrong-PIN toast.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

class ForgetPinRunnable implements Runnable {
    final SettingForgetPinActivity activity;

    ForgetPinRunnable(SettingForgetPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // pinLocked is reset before the check, so it ends up false on both the success and the
        // failure path.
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
