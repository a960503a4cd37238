/*
 * Retry button on the error view; repeats the reload steps of ReloadRunnable, asking for the
 * account again and showing the loading view.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final IntegralwallActivity activity;

    RetryClickListener(IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.integralWallManager.ensureAccountLoaded(activity,
                activity);
        activity.setState(IntegralwallActivity.STATE_LOADING);
    }
}
