/*
 * Main-thread step after a balance change: it sets the banner coin text unless the value is -1,
 * then asks the manager to show the buy dialog in either case.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

class CoinUpdateRunnable implements Runnable {

    final IntegralwallActivity activity;
    final int coinValue;

    CoinUpdateRunnable(IntegralwallActivity activity, int coinValue) {
        this.activity = activity;
        this.coinValue = coinValue;
    }

    @Override
    public void run() {
        if (coinValue != -1) {
            activity.bannerView.setUserCoinText(coinValue);
        }
        activity.integralWallManager.showBuyDialog(activity.activity);
    }
}
