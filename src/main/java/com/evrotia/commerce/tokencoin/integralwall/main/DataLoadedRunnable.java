/*
 * Applies an ad load result on the main thread, storing the list on the activity whether or not it
 * holds any ads.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.view.View;

import java.util.List;

class DataLoadedRunnable implements Runnable {

    final IntegralwallActivity activity;
    final List list;

    DataLoadedRunnable(IntegralwallActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void run() { // 切换到UI线程
        // Stored before the check, so adList holds the latest result, null included, for
        // RefreshAdsRunnable and the install callbacks.
        activity.adList = list;
        // A null or empty list shows the error view; a non-empty one fills the adapter and may
        // post the activation hint.
        if (activity.adList == null || activity.adList.isEmpty()) {
            activity.setState(IntegralwallActivity.STATE_ERROR);
        } else {
            activity.setState(IntegralwallActivity.STATE_LOADED);
            activity.listView.setVisibility(View.VISIBLE);
            activity.adapter.setItems(activity.adList);
            activity.checkActivate(list);
        }
    }
}
