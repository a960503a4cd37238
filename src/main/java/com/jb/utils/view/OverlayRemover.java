/*
 * Posted by removeOverlay so the view leaves the manager's container later, after the current call
 * returns.
 */
package com.jb.utils.view;

import android.view.View;

class OverlayRemover implements Runnable {
    final OverlayManager outer;
    final View view;

    OverlayRemover(OverlayManager overlayManager, View view) {
        this.outer = overlayManager;
        this.view = view;
    }

    @Override
    public void run() {
        outer.container.removeView(view);
    }
}
