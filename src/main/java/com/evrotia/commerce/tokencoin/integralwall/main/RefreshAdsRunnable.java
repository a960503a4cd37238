/*
 * Delayed exposure report posted two seconds after ads load; it is skipped when the last load
 * result stored on the activity was null.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

class RefreshAdsRunnable implements Runnable {

    final IntegralwallActivity activity;

    RefreshAdsRunnable(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.adList == null) {
            return;
        }
        activity.reportShownAds(activity.activity);
    }
}
