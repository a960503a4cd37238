package com.jb.safebox.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Makes card5Days, card30Days and card3Days visible when the animation starts rather than when it
 * ends. They are therefore on screen while the animation runs.
 */
class ShowViewsListener extends AnimatorListenerAdapter {
    final IntegralWallLayer layer;

    ShowViewsListener(IntegralWallLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        layer.card5Days.setVisibility(View.VISIBLE);
        layer.card30Days.setVisibility(View.VISIBLE);
        layer.card3Days.setVisibility(View.VISIBLE);
    }
}
