package com.jb.safebox.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class IndexSetListener extends AnimatorListenerAdapter {
    final IntegralWallLayer layer;
    final int color;

    IndexSetListener(IntegralWallLayer layer, int color) {
        this.layer = layer;
        this.color = color;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // btnColor only changes when the animation ends, also after a cancel. While it runs, the
        // field keeps the previous colour.
        layer.btnColor = color;
    }
}
