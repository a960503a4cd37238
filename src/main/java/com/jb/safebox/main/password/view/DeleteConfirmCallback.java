/*
 * Handles the two buttons of the delete confirmation dialog: the left one only dismisses it, and
 * the right one deletes the layer's account, shows a short toast and hides the account info layer.
 */
package com.jb.safebox.main.password.view;

import android.widget.Toast;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.main.password.UrlAccountHelper;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.view.ViewLayerManager;

/**
 * Listener for when user confirms on deleting an account.
 */
class DeleteConfirmCallback implements ConfirmListener {
    final URLAccountInfoLayer layer;
    final ConfirmDialog dialog;

    DeleteConfirmCallback(URLAccountInfoLayer layer, ConfirmDialog dialog) {
        this.layer = layer;
        this.dialog = dialog;
    }

    @Override
    public void onLeftClick() {
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        // The dialog is dismissed before the delete, so it is already closed even if the deletion
        // or a later step throws.
        dialog.dismiss();
        UrlAccountHelper.deleteAccount(layer.account);
        Toast.makeText(LauncherApplication.getInstance(), R.string.deleted_str, Toast.LENGTH_SHORT).show();
        ViewLayerManager.getInstance().hideLayer(R.id.layer_url_account_info);
    }
}
