/*
 * Main-thread reload after the network returns: asks the manager to ensure the account is loaded
 * again and switches back to the loading view.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

class ReloadRunnable implements Runnable {

    final IntegralwallActivity activity;

    ReloadRunnable(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.integralWallManager.ensureAccountLoaded(activity,
                activity);
        activity.setState(IntegralwallActivity.STATE_LOADING);
    }
}
