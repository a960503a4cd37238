/*
 * After the fade-out ends, zeroes the circle bar's progress and hides it, so the next setProgress
 * animates from an empty circle and shows the bar again.
 */
package com.jb.utils.view;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener extends AnimationEndListener {
    final ProgressAnimatorListener outer;

    FadeOutListener(ProgressAnimatorListener animatorListener) {
        outer = animatorListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        outer.bar.progress = 0;
        outer.bar.setVisibility(View.INVISIBLE);
    }
}
