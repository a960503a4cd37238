/*
 * Animation callback that reveals the title view of SettingVipActivityForUserC once an enter
 * animation has finished.
 */
package com.jb.safebox.settings.module;

import android.view.View;
import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Shows the title when the animation ends.
 */
class UserCEnterAnimationListener extends AnimationEndListener {
    final SettingVipActivityForUserC activity;

    UserCEnterAnimationListener(SettingVipActivityForUserC activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // titleView is read from the activity when the callback fires, so it must be assigned by
        // then.
        this.activity.titleView.setVisibility(View.VISIBLE);
    }
}
