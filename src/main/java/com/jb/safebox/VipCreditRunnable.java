/*
 * Runnable that, only when CoinPurchaser reports that VIP credits can be claimed, tracks the
 * "c000_popup_get_vip_credits" event with an empty argument array; otherwise it does nothing.
 */
package com.jb.safebox;

import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.CoinPurchaser;

class VipCreditRunnable implements Runnable {
    final LauncherActivity activity;

    VipCreditRunnable(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (CoinPurchaser.getInstance().canGetVipCredits()) {
            StatisticsManager.getInstance().trackEvent("c000_popup_get_vip_credits", new String[0]);
        }
    }
}
