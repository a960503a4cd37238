package com.jb.safebox.settings.view;

import android.animation.ValueAnimator;

/**
 * Posted once by VipActiveAnimateView after its first draw: runs the progress from the view's
 * start value up to full.
 */
class VipAnimationStarter implements Runnable, ValueAnimator.AnimatorUpdateListener {
    final VipActiveAnimateView view;

    VipAnimationStarter(VipActiveAnimateView view) {
        this.view = view;
    }

    @Override
    public void run() {
        ValueAnimator animator = ValueAnimator.ofFloat(view.startValue, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setProgressValue((Float) animation.getAnimatedValue());
    }
}
