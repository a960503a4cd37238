package com.jb.safebox.main;

import android.view.View;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.main.password.PasswordSync;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.view.ViewLayerManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs the action of one tapped slide-bar menu item, chosen by its view id. Most branches first
 * post ShowTipEvent(false), which WorkspaceLayer handles by closing the drawer. They then act at
 * once or post a follow-up task 300 ms later on the slide bar; the tasks read the context back
 * through slideBar. The password and image items post ProgressEvent to switch the workspace tab,
 * hide their first-use tip and move the slide bar's selection through its shared selectedButtonId.
 */
class MenuItemClick implements Runnable {
    final SlideBarView slideBar;
    final int itemId;

    MenuItemClick(SlideBarView slideBar, int itemId) {
        this.slideBar = slideBar;
        this.itemId = itemId;
    }

    @Override
    public void run() {
        // touchBlocked is reset before the switch, so it is cleared on every path, including the
        // default branch that does nothing else.
        slideBar.touchBlocked = false;
        switch (itemId) {
            case R.id.bt_app_store:
                EventBus.getDefault().post(new EventMessages.ShowTipEvent(false));
                // The store opens 300 ms later on the slide bar's message queue, after the drawer
                // close has already been requested.
                slideBar.postDelayed(new OpenAppStoreTask(this), 300);
                StatisticsManager.getInstance().trackEvent("c000_mon_menu_mobtap", new String[0]);
                break;
            case R.id.setting:
                EventBus.getDefault().post(new EventMessages.ShowTipEvent(false));
                slideBar.postDelayed(new OpenSettingsTask(this), 300);
                StatisticsManager.getInstance().trackEvent("menu_set_cli", new String[0]);
                break;
            case R.id.lock:
                EventBus.getDefault().post(new EventMessages.ShowTipEvent(false));
                // Quick lock acts at once: the drawer close and ShutdownEvent are posted without
                // any delay.
                EventBus.getDefault().post(new EventMessages.ShutdownEvent());
                StatisticsManager.getInstance().trackEvent("menu_qlock_cli", new String[0]);
                break;
            case R.id.get_pro_free:
                EventBus.getDefault().post(new EventMessages.ShowTipEvent(false));
                // No statistics event is sent here because GetFreeVipTask records its own when it
                // runs.
                slideBar.postDelayed(new GetFreeVipTask(this), 300);
                break;
            case R.id.bt_advance_features:
                EventBus.getDefault().post(new EventMessages.ShowTipEvent(false));
                slideBar.postDelayed(new OpenVipTask(this), 300);
                StatisticsManager.getInstance().trackEvent("menu_vip_cli", new String[0]);
                break;
            case R.id.avatar:
                EventBus.getDefault().post(new EventMessages.ShowTipEvent(false));
                // The second statistics field tells the two outcomes apart: "0" when the login
                // layer opens, "1" when the account center opens.
                if (AccountManager2.currentAccount() == null) {
                    ViewLayerManager.getInstance().showLayer(R.id.layer_login);
                    StatisticsManager.getInstance().trackEvent("menu_center_cli",
                            new String[]{"", "0"});
                } else {
                    ViewLayerManager.getInstance().showLayer(R.id.layer_account_center);
                    AmazonApi.createStorage(null);
                    StatisticsManager.getInstance().trackEvent("menu_center_cli",
                            new String[]{"", "1"});
                }
                break;
            case R.id.bt_password: {
                // WorkspaceLayer.onEventSwitchTab also closes the drawer when it receives this
                // event, so no ShowTipEvent is needed in this branch.
                EventBus.getDefault().post(new EventMessages.ProgressEvent(R.id.url_account_view));
                // Passwords are synced only when the network is available and an account is
                // current, so a failed condition skips the sync without any message.
                if (NetworkUtils.isNetworkAvailable(slideBar.getContext()) && AccountManager2.currentAccount() != null) {
                    PasswordSync.syncAll(slideBar.getContext());
                }
                // Once the flag reads false, this block is skipped. The tip view is hidden and the
                // flag written only on a tap that finds it true.
                if (PreferenceHelper.getInstance("default_preference_file").get(
                        "slide_bar_tip_pw_show", new Boolean[]{true})) {
                    slideBar.findViewById(R.id.bt_password_tip).setVisibility(View.GONE);
                    PreferenceHelper.getInstance("default_preference_file").put(
                            "slide_bar_tip_pw_show", Boolean.valueOf(false));
                }

                StatisticsManager.getInstance().trackEvent("menu_pwd_cli", new String[0]);
                // restoreSelection must receive the old id before selectedButtonId is overwritten.
                // Swapping these two lines would pass the new id twice.
                slideBar.restoreSelection(slideBar.selectedButtonId, itemId);
                slideBar.selectedButtonId = itemId;
                break;
            }
            case R.id.bt_image_lock: {
                EventBus.getDefault().post(new EventMessages.ProgressEvent(R.id.image_manager_view));
                // Starts the next queued image task as the image view is opened.
                ImageTaskQueue.runNextTask();
                if (PreferenceHelper.getInstance("default_preference_file").get(
                        "slide_bar_tip_img_show", new Boolean[]{true})) {
                    slideBar.findViewById(R.id.bt_image_lock_tip).setVisibility(View.GONE);
                    PreferenceHelper.getInstance("default_preference_file").put(
                            "slide_bar_tip_img_show", Boolean.valueOf(false));
                }

                StatisticsManager.getInstance().trackEvent("menu_pic_cli", new String[0]);
                slideBar.restoreSelection(slideBar.selectedButtonId, itemId);
                slideBar.selectedButtonId = itemId;
                break;
            }
            // Any other id does nothing beyond the touchBlocked reset above.
            default:
                break;
        }
    }
}
