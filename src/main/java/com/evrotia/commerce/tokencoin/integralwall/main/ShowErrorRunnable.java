/*
 * Switches the activity to its error view on the main thread after an ad load fails.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

class ShowErrorRunnable implements Runnable {

    final IntegralwallActivity activity;

    ShowErrorRunnable(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setState(IntegralwallActivity.STATE_ERROR);
    }
}
