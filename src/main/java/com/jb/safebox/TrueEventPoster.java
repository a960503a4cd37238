/*
 * Runnable that posts a ShowTipEvent with show set to true to the default EventBus; run does not
 * read the stored activity.
 */
package com.jb.safebox;

import org.greenrobot.eventbus.EventBus;

class TrueEventPoster implements Runnable {
    final LauncherActivity activity;

    TrueEventPoster(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new EventMessages.ShowTipEvent(true));
    }
}
