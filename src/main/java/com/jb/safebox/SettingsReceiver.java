/*
 * Broadcast receiver that acts only when SettingsPreferences.isPinLockScreenOff is true. It then
 * cancels PrivacyTimer's pending tasks and allows locking; the intent's action is not checked.
 */
package com.jb.safebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jb.safebox.settings.PrivacyTimer;
import com.jb.safebox.settings.SettingsPreferences;

class SettingsReceiver extends BroadcastReceiver {

    final LauncherApplication application;

    SettingsReceiver(LauncherApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (! SettingsPreferences.getInstance().isPinLockScreenOff()) {
            return;
        }
        // Pending tasks are cancelled before locking is allowed.
        PrivacyTimer.cancelTasks();
        PrivacyTimer.setLockAllowed(true);
    }
}
