/*
 * One auto-scroll tick: asks the handler for a page step, then reposts itself after the banner's
 * delayMillis, so it repeats until removed.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

class BannerScrollRunnable implements Runnable {

  final AdBannerView banner;
  
  BannerScrollRunnable(AdBannerView banner) {
    this.banner = banner;
  }
  
  @Override
  public void run() {
    banner.scrollHandler.sendEmptyMessage(0);
    banner.scrollHandler.postDelayed(this, banner.delayMillis);
  }
}
