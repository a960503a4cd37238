/*
 * Reports the ads shown on screen each time the list comes to rest; together with the delayed
 * report after loading, this is how exposures get counted.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.widget.AbsListView;

class ScrollListener implements AbsListView.OnScrollListener {

    final IntegralwallActivity activity;

    ScrollListener(final IntegralwallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 上报曝光的公告Id
                activity.reportShownAds(activity.activity);
                break;
        }
    }

    /**
     * Scroll position changes are not used; only the change to idle matters.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }
}
