package com.jb.safebox.settings;

import com.jb.safebox.LauncherApplication;

/**
 * <br>类描述:设置timeout
 */
public class PrivacyTimer {

    private static boolean lockAllowed = true;

    /**
     * These are single shared instances, so cancelTasks removes the same objects that
     * scheduleTasks posted.
     */
    private static Runnable unlockTask = new UnlockTask();

    private static Runnable clearClipboardTask = new ClearClipboardTask();

    public static boolean isLockAllowed() {
        return lockAllowed;
    }

    public static void setLockAllowed(boolean allowed) {
        lockAllowed = allowed;
    }

    /**
     * Cancelling first keeps at most one pending copy of each task.
     */
    public static void scheduleTasks() {
        // cancel previous tasks
        cancelTasks();

        // schedule new tasks
        if (!isLockAllowed()) {
            long pinTimeout = SettingsPreferences.getInstance().getPinTimeout();
            // The unlock delay never drops below 400; with the default pin timeout of 0 it is
            // exactly 400.
            LauncherApplication.postDelayed(unlockTask, Math.max(pinTimeout, 400));
        }

        final long clipTimeout = SettingsPreferences.getInstance().getClipTimeout();
        // The clipboard task is posted whether or not locking is allowed.
        LauncherApplication.postDelayed(clearClipboardTask, clipTimeout);
    }

    public static void cancelTasks() {
        LauncherApplication.removeCallbacks(unlockTask);
        LauncherApplication.removeCallbacks(clearClipboardTask);
    }
}
