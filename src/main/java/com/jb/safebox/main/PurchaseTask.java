package com.jb.safebox.main;

import com.jb.safebox.util.CoinPurchaser;
import com.evrotia.commerce.tokencoin.databean.CommodityInfo;

/**
 * Posted task that re-enables the layer's get-it-free button and then starts buying the given
 * commodity through CoinPurchaser.
 */
class PurchaseTask implements Runnable {
    final IntegralWallLayer layer;
    final CommodityInfo commodity;

    PurchaseTask(IntegralWallLayer layer, CommodityInfo commodity) {
        this.layer = layer;
        this.commodity = commodity;
    }

    @Override
    public void run() {
        // The button is enabled before the purchase call, so it stays enabled even if purchase
        // throws.
        layer.getItFreeButton.setEnabled(true);
        CoinPurchaser.getInstance().purchase(commodity);
    }
}
