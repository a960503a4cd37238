/*
 * Delayed action for a menu click. It detaches the menu layer from the parent captured at click
 * time, then passes the clicked view to the layer's click listener if one is set.
 */
package com.jb.safebox.util.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

class LayerClickTask implements Runnable {
    final ToolBarMenuLayer layer;
    final ViewParent parent;
    final View view;

    LayerClickTask(ToolBarMenuLayer toolBarMenuLayer, ViewParent parent, View v) {
        this.layer = toolBarMenuLayer;
        this.parent = parent;
        this.view = v;
    }

    @Override
    public void run() {
        ((ViewGroup) parent).removeView(layer);
        if(layer.clickListener != null)layer.clickListener.onClick(view);
    }
}
