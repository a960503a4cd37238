/*
 * Sets up the feedback manager on its own thread, passing the application context, the crash
 * directory and two fixed identifiers, then sets the report type; init runs before setReportType.
 */
package com.jb.safebox;

import com.sytadex.go.feedback.FeedbackManager;
import com.jb.utils.NetworkUtils;

class FeedbackThread extends Thread {

    final LauncherApplication application;

    FeedbackThread(LauncherApplication application, String name) {
        super(name);
        this.application = application;
    }

    @Override
    public void run() {
        FeedbackManager.getInstance().init(application.getApplicationContext(),
                NetworkUtils.CRASH_DIR, "20012",
                "200");
        FeedbackManager.getInstance().setReportType(498);
    }
}
