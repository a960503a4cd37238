/*
 * Runs when the Next button's slide-out for step three ends. It releases the animating lock and
 * moves the button to the right edge. It swaps in the finish texts, icon and background, sets a
 * 132dp band with its top 180dp above the bottom, and starts the button's return animation from
 * the opposite side.
 */
package com.jb.safebox.main.password.teaching;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jb.safebox.R;
import com.jb.utils.CommonUtils;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewAnimations;

class ThirdStepListener extends AnimationEndListener {
	final URLAccountTeachingLayer layer;

	ThirdStepListener(URLAccountTeachingLayer layer) {
		this.layer = layer;
	}

	@Override public void onAnimationEnd(Animation animation) {
		layer.animating = false;
		// Passing false aligns the button to the parent's right edge. Steps one and two align it
		// to the left.
		layer.setNextBottom(false);
		layer.titleView.setText(R.string.url_account_guide_tips_step3);
		layer.textView.setText(R.string.url_account_guide_finish);
		layer.imageView.setImageResource(R.drawable.url_account_teaching_finish);
		layer.nextButton.setBackgroundResource(R.drawable.url_account_teaching_finish_bg);
		layer.setHighlightOffsets(CommonUtils.dpToPxInt(180), CommonUtils.dpToPxInt(132));
		TranslateAnimation a0_1 = ViewAnimations.translateAnimation(1, 0, 300);
		a0_1.setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR);
		a0_1.setFillBefore(true);
		layer.nextButton.startAnimation(a0_1);
	}
}
