/*
 * Animation callback that reveals the titleText view of SettingVipActivity once an enter animation
 * has finished.
 */
package com.jb.safebox.settings.module;

import android.view.View;
import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Shows the title when the animation ends.
 */
class VipEnterAnimationListener extends AnimationEndListener {
    final SettingVipActivity activity;

    VipEnterAnimationListener(SettingVipActivity settingVipActivity) {
        this.activity = settingVipActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // titleText is read from the activity when the callback fires, so it must be assigned by
        // then.
        this.activity.titleText.setVisibility(View.VISIBLE);
    }
}
