/*
 * Handles the two buttons of a confirm dialog opened from the VIP settings screen. The left button
 * only closes the dialog. The right button closes it, brings the launcher activity to the front
 * and shows the login overlay layer.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmDialogListener;
import com.jb.utils.view.OverlayManager;

class LoginDialogListener implements ConfirmDialogListener {
    final SettingVipActivity activity;
    final ConfirmDialog dialog;

    LoginDialogListener(SettingVipActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onLeftClick() {
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        dialog.dismiss();
        try {
            Intent intent = new Intent(activity, LauncherActivity.class);
            // If the launcher is already in the task, CLEAR_TOP finishes the activities above it
            // instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when starting the activity threw, because the exception is caught and printed
        // above.
        OverlayManager.getInstance().showOverlayDefault(R.id.layer_login);
    }
}
