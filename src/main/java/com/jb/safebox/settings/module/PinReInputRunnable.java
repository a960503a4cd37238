/*
 * Opens PinReInputActivity from SettingPinManageActivity with the forget-PIN flag set.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;

import com.jb.safebox.pin.PinReInputActivity;

class PinReInputRunnable implements Runnable {
    final SettingPinManageActivity activity;

    PinReInputRunnable(SettingPinManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, PinReInputActivity.class);
        // The receiving activity must read this same key; the value passed here is always true.
        intent.putExtra("BUNDLE_FORGET_PIN", true);
        activity.startActivity(intent);
    }
}
