/*
 * Refreshes the edit screen's site logo from its current URL field when the URL watcher's delayed
 * post runs.
 */
package com.jb.safebox.main.password.activity;

class LogoRefresher implements Runnable {
    final EditPasswordActivity activity;
    LogoRefresher(EditPasswordActivity activity) {
        this.activity=activity;
    }

    @Override
    public void run() {
        activity.loadLogo(activity.logoView);
    }
}
