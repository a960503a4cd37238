/*
 * Click listener that keeps a reference to its adapter and ignores every click.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

  final BannerPagerAdapter adapter;
  EmptyClickListener(BannerPagerAdapter adapter) {
    this.adapter = adapter;
  }
  @Override
  public void onClick(View v) {}
  
}
