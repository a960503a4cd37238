/*
 * ConfirmListener for a dialog shown from SettingVipActivity; it keeps a reference to that dialog
 * so that either button can close it.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

/**
 * Dismisses the dialog on either button.
 */
class VipDialogCallback implements ConfirmListener {
    final SettingVipActivity activity;
    /**
     * The dialog passed in at construction; both click handlers dismiss this instance and do
     * nothing else.
     */
    final ConfirmDialog dialog;

    VipDialogCallback(SettingVipActivity settingVipActivity, ConfirmDialog dialog) {
        this.activity = settingVipActivity;
        this.dialog = dialog;
    }

    @Override
    public void onLeftClick() {
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        dialog.dismiss();
    }
}
