package com.evrotia.commerce.tokencoin.integralwall.main;

import android.view.View;

import java.util.List;

/**
 * Applies a loaded commodity list to the activity. A null or empty list shows state 2 instead of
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
      activity.setState(1);
      activity.listView.setVisibility(View.VISIBLE);
      activity.adapter.setItems(activity.adList);
    } else {
      activity.setState(2);
    }
  }
}
