/*
 * Listener that runs when an animation ends. It hides the protect layer and dismisses the login
 * layer through the ViewLayerManager it was given. Unlike HideLoginViewListener, it does not
 * override onAnimationStart.
 */
package com.jb.safebox.account.login;

import android.view.animation.Animation;

import com.jb.safebox.R;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewLayerManager;

class RemoveLayerAnimListener extends AnimationEndListener {
    final LoginLayer layer;
    final ViewLayerManager helper;

    RemoveLayerAnimListener(LoginLayer layer, ViewLayerManager helper) {
        this.layer = layer;
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        helper.hideLayer(R.id.layer_protect);
        helper.dismissView(layer);
    }
}
