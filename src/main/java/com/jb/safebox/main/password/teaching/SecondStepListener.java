/*
 * Runs when the Next button's slide-out for step two ends. It releases the layer's animating lock,
 * restyles the title, label, icon and button background for step two, and moves the highlight. It
 * then starts the button's return animation.
 */
package com.jb.safebox.main.password.teaching;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewAnimations;

class SecondStepListener extends AnimationEndListener {
	final URLAccountTeachingLayer layer;

	SecondStepListener(URLAccountTeachingLayer layer) {
		this.layer = layer;
	}

	@Override public void onAnimationEnd(Animation animation) {
		// The lock is cleared here rather than in showSecondStep, so taps are ignored until the
		// slide-out has finished.
		layer.animating = false;
		layer.setNextBottom(true);
		layer.titleView.setText(R.string.url_account_guide_tips_step2);
		layer.textView.setText(R.string.url_account_guide_next);
		layer.imageView.setImageResource(R.drawable.url_account_teaching_next);
		layer.nextButton.setBackgroundResource(R.drawable.url_account_teaching_next_bg);
		// The title's bottom margin becomes 295dp and the highlight band becomes 75dp tall;
		// drawHighlight reads both values each time it draws.
		layer.setHighlightOffsets(CommonUtils.dpToPxInt(295), CommonUtils.dpToPxInt(75));
		TranslateAnimation a0_1 = ViewAnimations.translateAnimation(-1, 0, 300);
		// Fill-before keeps the button at the animation's start position from the moment it is
		// started.
		a0_1.setFillBefore(true);
		a0_1.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		layer.nextButton.startAnimation(a0_1);
	}
}
