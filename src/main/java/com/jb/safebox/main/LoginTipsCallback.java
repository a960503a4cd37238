/*
 * Handles the two buttons of the confirm dialog it is given: both dismiss it, and only the right
 * one goes on to show the login overlay.
 */
package com.jb.safebox.main;

import com.jb.safebox.R;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmDialogListener;
import com.jb.utils.view.OverlayManager;

final class LoginTipsCallback implements ConfirmDialogListener {
    final ConfirmDialog dialog;

    LoginTipsCallback(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLeftClick() {
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        dialog.dismiss();
        OverlayManager.getInstance().showOverlayDefault(R.id.layer_login);
    }
}
