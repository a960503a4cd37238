/*
 * Animation callback for SettingVipActivityForUserB that hides the title view as soon as an exit
 * animation begins.
 */
package com.jb.safebox.settings.module;

import android.view.View;
import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Hides the title when the animation starts.
 */
class UserBExitAnimationListener extends AnimationEndListener {
    final SettingVipActivityForUserB activity;

    UserBExitAnimationListener(SettingVipActivityForUserB settingVipActivityForUserB) {
        this.activity = settingVipActivityForUserB;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // INVISIBLE rather than GONE keeps the title's space in the layout, so surrounding views
        // do not shift.
        this.activity.titleView.setVisibility(View.INVISIBLE);
    }
}
