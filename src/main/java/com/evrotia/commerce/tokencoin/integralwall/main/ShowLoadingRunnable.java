/*
 * Switches the activity to its loading view on the main thread when an ad load starts.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

class ShowLoadingRunnable implements Runnable {

    final IntegralwallActivity activity;

    ShowLoadingRunnable(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setState(IntegralwallActivity.STATE_LOADING);
    }
}
