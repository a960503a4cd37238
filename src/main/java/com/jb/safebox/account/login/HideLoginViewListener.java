/*
 * Animation listener that hides a login view. It shows the protect layer when the animation
 * starts, then hides that layer again and removes the view when the animation ends.
 */
package com.jb.safebox.account.login;

import android.view.View;
import android.view.animation.Animation;

import com.jb.safebox.R;
import com.jb.utils.view.AnimationEndListener;
import com.jb.utils.view.ViewLayerManager;

class HideLoginViewListener extends AnimationEndListener {
    final LoginLayer layer;
    final View view;

    HideLoginViewListener(LoginLayer layer, View view) {
        this.layer = layer;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The layer is shown here and hidden in onAnimationEnd, so it stays up only while the
        // animation runs.
        ViewLayerManager.getInstance().showLayer(R.id.layer_protect);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        ViewLayerManager viewLayerManager = ViewLayerManager.getInstance();
        viewLayerManager.hideLayer(R.id.layer_protect);
        // GONE rather than INVISIBLE, so the view also stops taking layout space after the
        // animation.
        view.setVisibility(View.GONE);
    }
}
