package com.evrotia.commerce.tokencoin.integralwall.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pauses the banner's auto-scroll while a finger drags the pager and resumes it on release or
 * cancel.
 */
class BannerTouchListener implements View.OnTouchListener {

  final AdBannerView banner;
  
  BannerTouchListener(AdBannerView banner) {
    this.banner = banner;
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {

    switch (event.getAction()) {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        banner.startScroll(false);
        break;

      case MotionEvent.ACTION_MOVE:
        banner.stopScroll(false);
        break;
    }
    // Returning false leaves the touch for the pager itself to handle, so swiping still works.
    return false;
  }
}
