package com.evrotia.commerce.tokencoin.integralwall.main;

import android.view.View;

import java.util.List;

/**
 * Applies a loaded commodity list to the activity. A null or empty list shows STATE_ERROR instead of
 * filling the list view.
 */
class CommodityListUpdater implements Runnable {

  final IntegralwallActivity activity;
  final List commodities;

  CommodityListUpdater(IntegralwallActivity activity, List list) {
    this.activity = activity;
    commodities = list;
  }

  @Override
  public void run() {
    activity.adList = commodities;
    if (activity.adList != null && !activity.adList.isEmpty()) {
      activity.setState(IntegralwallActivity.STATE_LOADED);
      activity.listView.setVisibility(View.VISIBLE);
      activity.adapter.setItems(activity.adList);
    } else {
      activity.setState(IntegralwallActivity.STATE_ERROR);
    }
  }
}
