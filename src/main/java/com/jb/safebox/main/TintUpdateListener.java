package com.jb.safebox.main;

import android.animation.ValueAnimator;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * On each frame of a colour animation, this listener tints the get-it-free button's background
 * with the current animated colour.
 */
class TintUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final IntegralWallLayer layer;

    TintUpdateListener(IntegralWallLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer colour values, or this cast throws ClassCastException.
        int color = (Integer) animation.getAnimatedValue();
        Drawable background = layer.getItFreeButton.getBackground();
        background.clearColorFilter();
        // SRC_ATOP recolours only the background's non-transparent pixels, keeping its shape,
        // after the previous frame's filter is cleared.
        background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        layer.getItFreeButton.setBackgroundDrawable(background);
    }
}
