/*
 * Animation callback for SettingVipActivityForUserC that hides the title view as soon as an exit
 * animation begins.
 */
package com.jb.safebox.settings.module;

import android.view.View;
import android.view.animation.Animation;

import com.jb.utils.view.AnimationEndListener;

/**
 * Hides the title when the animation starts.
 */
class UserCExitAnimationListener extends AnimationEndListener {
    final SettingVipActivityForUserC activity;

    UserCExitAnimationListener(SettingVipActivityForUserC activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // INVISIBLE keeps the title's layout space, so nearby views stay where they are.
        this.activity.titleView.setVisibility(View.INVISIBLE);
    }
}
