/*
 * Posted action that removes the menu layer from its current parent and does nothing once the
 * layer is already detached.
 */
package com.jb.safebox.util.view;

import android.view.ViewGroup;

class LayerDismissTask implements Runnable {
    final ToolBarMenuLayer layer;

    LayerDismissTask(ToolBarMenuLayer toolBarMenuLayer) {
        this.layer = toolBarMenuLayer;
    }

    @Override
    public void run() {
        ViewGroup parent = (ViewGroup) layer.getParent();
        if(parent != null)parent.removeView(layer);
    }
}
