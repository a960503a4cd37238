/*
 * Deferred action for a tapped menu item. It detaches the ToolBarMenuLayer from the parent
 * captured when the tap happened, then forwards the tapped view.
 */
package com.jb.safebox.util.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

class MenuItemClickRunnable implements Runnable {

    final ToolBarMenuLayer layer;
    private final ViewParent parent;
    private final View clickedView;

    MenuItemClickRunnable(ToolBarMenuLayer layer, ViewParent parent, View clickedView) {
        this.layer = layer;
        this.parent = parent;
        this.clickedView = clickedView;
    }

    @Override
    public void run() {
        ((ViewGroup)parent).removeView(layer);
        
        // Removal runs first, so the menu is gone before the listener runs.
        if (layer.clickListener != null) {
            layer.clickListener.onClick(clickedView);
        }
    }
}
