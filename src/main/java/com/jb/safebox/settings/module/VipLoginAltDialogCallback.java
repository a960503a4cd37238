/*
 * Handles the buttons of a dialog that prompts for a VIP login. The left button only closes the
 * dialog. The right button closes it, brings LauncherActivity forward, shows the login layer
 * through ViewLayerManager and records a "vip_login_cli" statistics event tagged with the login
 * source.
 */
package com.jb.safebox.settings.module;

import android.app.Activity;
import android.content.Intent;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.view.ViewLayerManager;

final class VipLoginAltDialogCallback implements ConfirmListener {
    final ConfirmDialog dialog;
    final Activity activity;
    /**
     * Sent as the third value of the tracked event, after two empty strings.
     */
    final String loginSource;

    VipLoginAltDialogCallback(ConfirmDialog dialog, Activity activity, String loginSource) {
        this.dialog = dialog;
        this.activity = activity;
        this.loginSource = loginSource;
    }

    @Override
    public void onLeftClick() {
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        dialog.dismiss();
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing LauncherActivity. A
        // failure to start is printed and swallowed, so the login layer and the event still
        // follow.
        try {
            Intent intent = new Intent(activity, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ViewLayerManager.getInstance().showLayer(R.id.layer_login);
        StatisticsManager.getInstance().trackEvent("vip_login_cli", new String[]{"", ""
                , loginSource});
    }
}
