/*
 * ConfirmListener for a dialog shown from SettingVipActivityForUserB; it keeps a reference to that
 * dialog so that either button can close it.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

/**
 * Dismisses the dialog on either button.
 */
class UserBDialogCallback implements ConfirmListener {
    final SettingVipActivityForUserB activity;
    /**
     * The dialog passed in at construction is the one both click handlers dismiss; neither button
     * does anything else.
     */
    final ConfirmDialog dialog;

    UserBDialogCallback(SettingVipActivityForUserB settingVipActivityForUserB, ConfirmDialog dialog) {
        this.activity = settingVipActivityForUserB;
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
