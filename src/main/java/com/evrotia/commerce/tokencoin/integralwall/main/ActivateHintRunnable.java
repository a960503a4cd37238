/*
 * Shows a short activation-hint toast using the host activity's context; checkActivate posts it to
 * the main looper once a recorded ad's app is found installed.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.widget.Toast;

import com.evrotia.commerce.tokencoin.R;

class ActivateHintRunnable implements Runnable {

    final IntegralwallActivity activity;

    ActivateHintRunnable(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(
                        activity.activity,
                        R.string.tokencoin_notify_activate_hint,
                        Toast.LENGTH_SHORT).show();
    }
}
