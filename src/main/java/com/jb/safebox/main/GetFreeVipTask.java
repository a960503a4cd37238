package com.jb.safebox.main;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.view.ViewLayerManager;

/**
 * Delayed follow-up of MenuItemClick for the free-VIP entry. It records a statistics event, then
 * opens the free-VIP layer when an account is current.
 */
class GetFreeVipTask implements Runnable {
    final MenuItemClick parent;

    GetFreeVipTask(MenuItemClick parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        StatisticsManager.getInstance().trackEvent("c000_free_get_vip", new String[0]);
        if (AccountManager2.currentAccount() != null) {
            ViewLayerManager.getInstance().showLayer(R.id.layer_get_vip_free);
        } else {
            // The login layer is shown instead when there is no current account.
            ViewLayerManager.getInstance().showLayer(R.id.layer_login);
        }
    }
}
