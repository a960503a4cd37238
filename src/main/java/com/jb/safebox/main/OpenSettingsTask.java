package com.jb.safebox.main;

import android.content.Intent;

import com.jb.safebox.settings.module.SettingMainActivity;
import com.jb.utils.AppUtils;

/**
 * Delayed follow-up of MenuItemClick that starts SettingMainActivity from the slide bar's context.
 * It runs 300 ms after the drawer close is requested.
 */
class OpenSettingsTask implements Runnable {
    final MenuItemClick parent;

    OpenSettingsTask(MenuItemClick parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        Intent intent = new Intent(parent.slideBar.getContext(), SettingMainActivity.class);
        AppUtils.startActivitySafely(parent.slideBar.getContext(), intent);
    }
}
