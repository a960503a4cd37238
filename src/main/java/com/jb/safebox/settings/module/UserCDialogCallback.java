/*
 * ConfirmListener for a dialog shown from SettingVipActivityForUserC; it keeps the dialog instance
 * so that each button handler can close it.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

/**
 * Dismisses the dialog on either button.
 */
class UserCDialogCallback implements ConfirmListener {
    final SettingVipActivityForUserC activity;
    /**
     * The dialog given at construction; both click handlers dismiss this instance and do nothing
     * else.
     */
    final ConfirmDialog dialog;

    UserCDialogCallback(SettingVipActivityForUserC settingVipActivityForUserC, ConfirmDialog dialog) {
        this.activity = settingVipActivityForUserC;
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
