/*
 * When a circle bar's progress animation ends at 360 degrees or more, runs a 300 ms fade to
 * transparent whose listener then resets and hides the bar.
 */
package com.jb.utils.view;

import android.animation.Animator;
import android.view.animation.AlphaAnimation;

class ProgressAnimatorListener implements Animator.AnimatorListener {
    final CircleProgressBar bar;

    ProgressAnimatorListener(CircleProgressBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // A cancelled ValueAnimator also reports an end, but progress below 360 skips the fade.
        if (bar.progress >= 360) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(300);
            alphaAnimation.setAnimationListener(new FadeOutListener(this));
            bar.startAnimation(alphaAnimation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
