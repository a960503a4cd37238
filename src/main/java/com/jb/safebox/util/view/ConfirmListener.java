/*
 * Callbacks for the two ConfirmDialog buttons, one for each click.
 */
package com.jb.safebox.util.view;

public interface ConfirmListener {
    void onLeftClick();
    void onRightClick();
}
