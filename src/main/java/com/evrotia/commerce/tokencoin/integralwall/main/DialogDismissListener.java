/*
 * Click listener that cancels the dialog it holds; showHelpDialog wires it to the help dialog's
 * button, since touching outside that dialog does not close it.
 */
package com.evrotia.commerce.tokencoin.integralwall.main;

import android.app.Dialog;
import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final IntegralwallActivity activity;
    final Dialog dialog;

    DialogDismissListener(IntegralwallActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        dialog.cancel();
    }
}
