/*
 * Turns the back key on a BaseDialog into a dismiss followed by that dialog's onBackPressed hook,
 * and consumes the key; other keys are left unhandled.
 */
package com.jb.safebox.util.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener{
    final BaseDialog dialog;

    BackKeyListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.dismiss();
            this.dialog.onBackPressed(this.dialog.dialog);
            handled = true;
        }
        return handled;
    }
}
