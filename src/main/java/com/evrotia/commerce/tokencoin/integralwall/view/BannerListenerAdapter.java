/*
 * Binds a banner to the BannerListener interface, which declares no methods.
 */
package com.evrotia.commerce.tokencoin.integralwall.view;

class BannerListenerAdapter implements AdBannerView.BannerListener {

  final AdBannerView owner;
  
  BannerListenerAdapter(AdBannerView owner) {
    this.owner = owner;
  }

}
