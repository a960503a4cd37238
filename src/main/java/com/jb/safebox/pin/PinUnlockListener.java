/*
 * When the animation it listens to ends, it records a "lock_succ" event and opens LauncherActivity
 * in place of the given activity.
 */
package com.jb.safebox.pin;

import android.content.Intent;
import android.view.animation.Animation;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.statistics.StatisticsManager;
import com.jb.utils.view.AnimationEndListener;

class PinUnlockListener extends AnimationEndListener {
    final PinActivity activity;

    PinUnlockListener(PinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        StatisticsManager.getInstance().trackEvent("lock_succ");
        Intent intent = new Intent(activity, LauncherActivity.class);
        activity.startActivity(intent);
        // Finishing the activity after the launcher starts removes the pin screen from the back
        // stack.
        activity.finish();
    }
}
