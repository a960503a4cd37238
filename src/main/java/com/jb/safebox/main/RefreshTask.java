package com.jb.safebox.main;

/**
 * Posted task that shows the layer's purchase-failure state and then re-enables its get-it-free
 * button.
 */
class RefreshTask implements Runnable {
    final IntegralWallLayer layer;

    RefreshTask(IntegralWallLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        layer.showPurchaseFailure();
        layer.getItFreeButton.setEnabled(true);
    }
}
