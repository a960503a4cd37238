package com.jb.safebox.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * When the tint animation ends, colours the layer's shadowDown image with getShadowColor() and
 * makes it visible.
 */
class TintEndListener extends AnimatorListenerAdapter {
    final IntegralWallLayer layer;

    TintEndListener(IntegralWallLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Drawable back = layer.shadowDown.getDrawable();
        // Clearing first drops any earlier filter. SRC_ATOP paints the colour only over the
        // drawable's non-transparent pixels, so the shadow keeps its shape.
        back.clearColorFilter();
        back.setColorFilter(layer.getShadowColor(), PorterDuff.Mode.SRC_ATOP);
        layer.shadowDown.setImageDrawable(back);
        layer.shadowDown.setVisibility(View.VISIBLE);
    }
}
