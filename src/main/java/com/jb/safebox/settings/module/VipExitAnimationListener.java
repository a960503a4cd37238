/*
 * Animation callback for SettingVipActivity that hides its titleText view as soon as an exit
 * animation begins.
 */
package com.jb.safebox.settings.module;

import android.view.View;
import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Hides the title when the animation starts.
 */
class VipExitAnimationListener extends AnimationEndListener {
    final SettingVipActivity activity;

    VipExitAnimationListener(SettingVipActivity settingVipActivity) {
        this.activity = settingVipActivity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // INVISIBLE keeps the title's layout space, so nearby views stay where they are.
        this.activity.titleText.setVisibility(View.INVISIBLE);
    }
}
