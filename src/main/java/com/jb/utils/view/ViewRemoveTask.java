/*
 * Posted by ViewLayerManager.dismissView, this removes one view from the manager's container when
 * it runs; by then the view has already been set to GONE.
 */
package com.jb.utils.view;

import android.view.View;

class ViewRemoveTask implements Runnable{
    final ViewLayerManager manager;
    final View view;
    ViewRemoveTask(ViewLayerManager manager, View view){
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void run() {
        manager.container.removeView(this.view);
    }
}
