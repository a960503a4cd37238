package com.jb.safebox;

import org.greenrobot.eventbus.EventBus;

class TrueEventPoster implements Runnable {
    final LauncherActivityWrapper activity;

    TrueEventPoster(LauncherActivityWrapper activity) {
        this.activity = activity;
    }

    /**
     * Each run passes a new ShowTipEvent with show set to true to the default EventBus.
     */
    @Override
    public void run() {
        EventBus.getDefault().d(new EventMessages.ShowTipEvent(true));
    }
}
