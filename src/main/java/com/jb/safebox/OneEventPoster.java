/*
 * Runnable that posts an IndexEvent with index 1 to the default EventBus each time it runs; run
 * does not read the stored activity.
 */
package com.jb.safebox;

import org.greenrobot.eventbus.EventBus;

class OneEventPoster implements Runnable {
    final LauncherActivity activity;

    OneEventPoster(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EventBus.getDefault().post(new EventMessages.IndexEvent(1));
    }
}
