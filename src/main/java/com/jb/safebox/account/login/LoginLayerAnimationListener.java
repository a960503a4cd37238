/*
 * Used only for the slide to the register step: shows the protect layer while the slide runs, then
 * hides it, sets the email step GONE and animates the register screen's repeat tip.
 */
package com.jb.safebox.account.login;

import android.view.View;
import android.view.animation.Animation;

import com.jb.safebox.R;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewLayerManager;

class LoginLayerAnimationListener extends AnimationEndListener {
    final LoginLayer layer;

    LoginLayerAnimationListener(LoginLayer layerObj) {
        this.layer = layerObj;
    }

    public void onAnimationStart(Animation animation) {
        ViewLayerManager.getInstance().showLayer(R.id.layer_protect);
    }

    public void onAnimationEnd(Animation animation) {
        ViewLayerManager.getInstance().hideLayer(R.id.layer_protect);
        this.layer.emailLayer.setVisibility(View.GONE);
        this.layer.registerLayer.showRepeatTip();
    }
}
