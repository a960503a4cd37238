/*
 * A full-screen layer that takes every touch and the back, home and menu keys while it is shown.
 * show schedules this object to run after 5000 ms, and run calls hide, which asks the view layer
 * manager to dismiss the layer, so it goes away after five seconds unless hidden earlier.
 */
package com.jb.utils.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ProtectLayer extends FrameLayout implements Layer, Runnable {
    public ProtectLayer(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = super.dispatchTouchEvent(ev);
        if (!ret) {
            // it not consumed
        }
        // Returns true even when no child consumed the event, so touches never reach the views
        // beneath.
        return true;
    }

    @Override
    public void show(LayerAnimationCallback callback) {
        // Clearing any pending run first restarts the five-second timer when show is called again.
        removeCallbacks(this);
        postDelayed(this, 5000);
    }

    @Override
    public boolean hide(LayerAnimationCallback callback) {
        removeCallbacks(this);
        ViewLayerManager.obtainLayerManager(this).dismissView(this);
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onHomePressed() {
        return true;
    }

    @Override
    public boolean onMenuPressed() {
        return true;
    }

    @Override
    public void run() {
        hide(null);
    }
}
