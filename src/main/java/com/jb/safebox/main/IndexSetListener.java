package com.jb.safebox.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class IndexSetListener extends AnimatorListenerAdapter {
    final IntegralWallLayer layer;
    final int index;

    IndexSetListener(IntegralWallLayer layer, int index) {
        this.layer = layer;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // btnColor only changes when the animation ends, also after a cancel. While it runs, the
        // field keeps the previous index.
        layer.btnColor = index;
    }
}
