package com.jb.safebox.main;

import com.jb.safebox.util.CoinPurchaser;

/**
 * Delayed follow-up of MenuItemClick that opens the app store through CoinPurchaser with the slide
 * bar's context.
 */
class OpenAppStoreTask implements Runnable {
    final MenuItemClick parent;

    OpenAppStoreTask(MenuItemClick parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        CoinPurchaser.getInstance().openAppStore(parent.slideBar.getContext());
    }
}
