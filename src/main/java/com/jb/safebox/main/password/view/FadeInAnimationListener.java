/*
 * Animation listener for a URLAccountInfoLayer fade-in. sIsAnim is static, so the flag is shared
 * by every info layer, and FadeOutAnimationListener writes the same flag.
 */
package com.jb.safebox.main.password.view;

import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Raises URLAccountInfoLayer's static sIsAnim flag for the duration of the fade-in.
 */
class FadeInAnimationListener extends AnimationEndListener {

	final URLAccountInfoLayer layer;
	
	FadeInAnimationListener(URLAccountInfoLayer layer) {
		
		this.layer = layer;
	}
	
	@Override
    public void onAnimationStart(Animation animation) {

        URLAccountInfoLayer.sIsAnim = true;
    }

	@Override
    public void onAnimationEnd(Animation animation) {

        URLAccountInfoLayer.sIsAnim = false;
    }
}
