/*
 * Runs the action for a tapped slide bar view, chosen by that view's id. It first clears the slide
 * bar's touchBlocked flag, then either posts EventBus events, starts a settings activity or opens
 * an overlay. Several branches also post VisibleFlag(false) before acting.
 */
package com.jb.safebox.main;

import android.content.Intent;
import android.view.View;

import com.jb.safebox.CountHolder;
import com.jb.safebox.LockEvent;
import com.jb.safebox.R;
import com.jb.safebox.VisibleFlag;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.settings.module.SettingMainActivity;
import com.jb.safebox.settings.module.SettingVipActivity;
import com.jb.utils.AppUtils;
import com.jb.utils.view.OverlayManager;

import org.greenrobot.eventbus.EventBus;

class SlideBarClickTask implements Runnable {
    final View view;
    final SlideBarView slideBar;

    SlideBarClickTask(SlideBarView slideBar, View view) {
        this.slideBar = slideBar;
        this.view = view;
    }

    @Override
    public void run() {
        // Cleared before the switch, so touches are unblocked even when the id matches no case.
        slideBar.touchBlocked = false;

        switch (view.getId()) {
            case R.id.bt_password:
                // The password and image buttons only post a CountHolder carrying the target view
                // id.
                EventBus.getDefault().post(new CountHolder(R.id.url_account_view));
                break;
            case R.id.bt_image_lock:
                EventBus.getDefault().post(new CountHolder(R.id.image_manager_view));
                break;
            case R.id.setting: {
                EventBus.getDefault().post(new VisibleFlag(false));
                Intent intent = new Intent(slideBar.getContext(), SettingMainActivity.class);
                AppUtils.startActivitySafely(slideBar.getContext(), intent);
            }
            break;
            case R.id.lock: {
                EventBus.getDefault().post(new VisibleFlag(false));
                EventBus.getDefault().post(new LockEvent());
                break;
            }
            case R.id.avatar:
                EventBus.getDefault().post(new VisibleFlag(false));
                // With no current account, the login tips dialog is shown; otherwise the account
                // center overlay opens and createStorage is called with null.
                if (AccountManager2.currentAccount() == null) {
                    SlideBarView.showLoginTipsDialog(-1);
                } else {
                    OverlayManager.getInstance().showOverlayDefault(R.id.layer_account_center);
                    AmazonApi.createStorage(null);
                }
                break;
            // This is the last case, so no break is needed; unlike the settings case, it posts no
            // VisibleFlag(false).
            case R.id.vip_logo: {
                Intent intent = new Intent(slideBar.getContext(), SettingVipActivity.class);
                AppUtils.startActivitySafely(slideBar.getContext(), intent);
            }
        }
    }
}
