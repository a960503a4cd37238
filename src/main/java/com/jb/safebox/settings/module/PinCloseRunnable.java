/*
 * Turns the PIN off from SettingPinManageActivity: it removes the PIN, posts a DismissEvent on the
 * default EventBus for any subscriber, shows a confirmation toast and finishes the activity.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

class PinCloseRunnable implements Runnable {
    final SettingPinManageActivity activity;

    PinCloseRunnable(SettingPinManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The removal runs before the event is posted, so subscribers handle the event after the
        // PIN is gone.
        AccountManager2.removePin();
        EventBus.getDefault().post(new EventMessages.DismissEvent());
        ToastUtils.show(R.string.setting_set_pin_close_tips);
        activity.finish();
    }
}
