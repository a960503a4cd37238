/*
 * Listener for a ConfirmDialog shown by SettingSecurityActivity; it holds the dialog that it
 * closes.
 */
package com.jb.safebox.settings.module;

import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

/**
 * Dismisses the dialog on the right button only.
 */
class SecurityDialogCallback implements ConfirmListener {
    final SettingSecurityActivity activity;
    final ConfirmDialog dialog;

    SecurityDialogCallback(SettingSecurityActivity settingSecurityActivity, ConfirmDialog dialog) {
        activity = settingSecurityActivity;
        this.dialog = dialog;
    }

    /**
     * Left clicks are ignored, so the dialog stays open until the right button is pressed.
     */
    @Override
    public void onLeftClick() {
        // do nothing
    }

    @Override
    public void onRightClick() {
        dialog.dismiss();
    }
}
