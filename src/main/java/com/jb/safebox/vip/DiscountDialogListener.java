/*
 * Closes the already-purchased notice that VipDiscountDialog shows. Either button does the same
 * thing: it dismisses the ConfirmDialog this listener was built with.
 */
package com.jb.safebox.vip;

import com.jb.safebox.util.view.ConfirmDialog;
import com.jb.safebox.util.view.ConfirmListener;

class DiscountDialogListener implements ConfirmListener {
    final VipDiscountDialog owner;
    final ConfirmDialog dialog;

    DiscountDialogListener(VipDiscountDialog owner, ConfirmDialog dialog) {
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
