/*
 * Detaches a ToolBarMenuLayer from whatever parent it has when run.
 */
package com.jb.safebox.util.view;

import android.view.ViewGroup;

class MenuRemoveRunnable implements Runnable {

    final ToolBarMenuLayer layer;

    MenuRemoveRunnable(ToolBarMenuLayer layer) {
        this.layer = layer;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup)layer.getParent();
        // With this check, a run after the layer is already detached does nothing.
        if (parent != null) {
            parent.removeView(layer);
        }
    }
}
