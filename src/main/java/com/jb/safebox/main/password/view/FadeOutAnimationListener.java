package com.jb.safebox.main.password.view;

import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewLayerManager;

/**
 * Raises the shared sIsAnim flag while fading. The layer view is removed only when the
 * animation ends, so it stays visible for the whole fade.
 */
class FadeOutAnimationListener extends AnimationEndListener {

	final URLAccountInfoLayer layer;

	FadeOutAnimationListener(URLAccountInfoLayer layer){
		
		this.layer = layer;
	}
	
	@Override
    public void onAnimationStart(Animation animation) {

        URLAccountInfoLayer.sIsAnim = true;
    }

	@Override
    public void onAnimationEnd(Animation animation) {
		
        URLAccountInfoLayer.sIsAnim = false;
        ViewLayerManager.getInstance().dismissView(layer);
    }
}
