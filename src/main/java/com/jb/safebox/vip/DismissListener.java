/*
 * Closes the already-purchased notice that VipBuyingTipsDialog shows. Both the left and the right
 * button just dismiss the ConfirmDialog passed in at construction.
 */
package com.jb.safebox.vip;

import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

class DismissListener implements ConfirmListener {
    final VipBuyingTipsDialog owner;
    final ConfirmDialog dialog;

    DismissListener(VipBuyingTipsDialog owner, ConfirmDialog dialog) {
        this.owner = owner;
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
