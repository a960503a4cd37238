/*
 * Animation callback that reveals the title view of SettingVipActivityForUserB once an enter
 * animation has finished.
 */
package com.jb.safebox.settings.module;

import android.view.View;
import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Shows the title when the animation ends.
 */
class UserBEnterAnimationListener extends AnimationEndListener {
    final SettingVipActivityForUserB activity;

    UserBEnterAnimationListener(SettingVipActivityForUserB settingVipActivityForUserB) {
        this.activity = settingVipActivityForUserB;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // titleView is read from the activity when the callback fires, so it must be assigned by
        // then.
        this.activity.titleView.setVisibility(View.VISIBLE);
    }
}
