/*
 * Handler that the list activity gives to its banner view: what 17 closes the activity, what 34
 * opens the help dialog, and any other value is ignored.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {

    final IntegralwallActivity activity;

    ActivityHandler(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 17) {
            activity.finish();
        } else if (msg.what == 34) {
            activity.showHelpDialog();
        }
    }
}
