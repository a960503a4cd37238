/*
 * Animator listener that sets its animation's target to View.GONE when the animation ends, so the
 * view no longer takes layout space.
 */
package com.jb.safebox.main.password;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class HideOnAnimationEnd extends AnimatorListenerAdapter {
    final URLAccountTipsManager manager;

    HideOnAnimationEnd(URLAccountTipsManager manager) {
        this.manager = manager;
    }

    /**
     * Works only with an ObjectAnimator whose target is a View; any other animator or target makes
     * the casts throw.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.GONE);
    }
}
