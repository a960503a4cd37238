/*
 * Callback for a two-button confirm dialog, with one method per button.
 */
package com.jb.safebox.util.view;

public interface ConfirmDialogListener {
    void onLeftClick();
    void onRightClick();
}
