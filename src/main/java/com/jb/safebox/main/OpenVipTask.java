package com.jb.safebox.main;

import com.jb.safebox.vip.VipActivityLauncher;

/**
 * Delayed follow-up of MenuItemClick that opens the VIP screen through VipActivityLauncher with
 * the slide bar's context.
 */
class OpenVipTask implements Runnable {
    final MenuItemClick parent;

    OpenVipTask(MenuItemClick parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        VipActivityLauncher.startVipActivity(parent.slideBar.getContext());
    }
}
