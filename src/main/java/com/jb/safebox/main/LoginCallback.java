package com.jb.safebox.main;

import com.jb.safebox.R;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;
import com.jb.utils.view.ViewLayerManager;

/**
 * Button handler for a confirm dialog. The left button only closes the dialog. The right button
 * closes it, opens the login layer and, for a non-negative loginSource, records a click event.
 */
final class LoginCallback implements ConfirmListener {
    final ConfirmDialog dialog;
    final int loginSource;

    LoginCallback(ConfirmDialog dialog, int loginSource) {
        this.dialog = dialog;
        this.loginSource = loginSource;
    }

    @Override
    public void onLeftClick() {
        dialog.dismiss();
    }

    @Override
    public void onRightClick() {
        dialog.dismiss();
        ViewLayerManager.getInstance().showLayer(R.id.layer_login);
        // A negative loginSource skips the event. For example, source 3 is sent as the string "3"
        // in the third slot after two empty strings.
        if (loginSource >= 0) {
            StatisticsManager.getInstance().trackEvent("vip_login_cli",
                    new String[]{"", "", "" + loginSource});
        }
    }
}
