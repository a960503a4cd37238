/*
 * Dismisses the given teaching layer through the shared ViewLayerManager once the animation it
 * listens to ends; URLAccountTeachingLayer.hide attaches it to the fade-out.
 */
package com.jb.safebox.main.password.teaching;

import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewLayerManager;

class HideLayerListener extends AnimationEndListener {
	final URLAccountTeachingLayer layer;

	HideLayerListener(URLAccountTeachingLayer layer) {
		this.layer = layer;
	}

	@Override public void onAnimationEnd(Animation animation) {
		ViewLayerManager.getInstance().dismissView(layer);
	}
}
