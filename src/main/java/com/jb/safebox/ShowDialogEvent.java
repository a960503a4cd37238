/*
 * Carries one BaseDialog in a public field, set by the constructor.
 */
package com.jb.safebox;

import com.jb.safebox.util.view.BaseDialog;

public class ShowDialogEvent {

    public ShowDialogEvent(BaseDialog dialog) {
        this.dialog = dialog;
    }

    public BaseDialog dialog;
}
