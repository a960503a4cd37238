/*
 * Delayed task that WelcomePagerAdapter posts for each page. It starts the animation for the page
 * at its index, 0 to 2, and does nothing for any other index.
 */
package com.jb.safebox.welcome;

import android.view.View;

class WelcomeAnimationTask implements Runnable {
  final WelcomePagerAdapter adapter;
  final int pageIndex;
  final View pageView;

  WelcomeAnimationTask(WelcomePagerAdapter adapter, int pageIndex, View pageView) {
    this.adapter = adapter;
    this.pageIndex = pageIndex;
    this.pageView = pageView;
  }

  @Override
  public void run() {
    if (pageIndex == 0) {
      adapter.startPage1Animations(pageView);
    } else if (pageIndex == 1) {
      adapter.startPage2Animation(pageView);
    } else if (pageIndex == 2) {
      adapter.startPage3Animation(pageView);
    }
  }
}
