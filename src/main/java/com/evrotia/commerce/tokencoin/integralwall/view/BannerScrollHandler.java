/*
 * Handler that moves the banner pager one page forward, with smooth scrolling, each time it
 * receives a message.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.os.Handler;
import android.os.Message;

class BannerScrollHandler extends Handler {

  final AdBannerView banner;
  
  BannerScrollHandler(AdBannerView banner) {
    super();
    this.banner = banner;
  }
  
  @Override
  public void handleMessage(Message msg) {
    int item = banner.viewPager.getCurrentItem() + 1;
    // Wraps at loopCount, so 9999 + 1 becomes 0.
    item %= BannerPagerAdapter.loopCount;
    banner.viewPager.setCurrentItem(item, true);
  }
}
