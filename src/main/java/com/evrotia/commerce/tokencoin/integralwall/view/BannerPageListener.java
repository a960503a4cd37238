/*
 * Page-change listener for the banner pager. The scroll callbacks do nothing, and page selection
 * maps the pager position onto the banner's page count.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.support.v4.view.ViewPager;

class BannerPageListener implements ViewPager.OnPageChangeListener {

  final AdBannerView banner;
  
  BannerPageListener(AdBannerView banner) {
    this.banner = banner;
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override
  public void onPageSelected(int position) {

    // A zero page count would make the modulo below divide by zero.
    if (banner.pageCount == 0) {

      return;
    }
    position %= banner.pageCount;
  }
}
