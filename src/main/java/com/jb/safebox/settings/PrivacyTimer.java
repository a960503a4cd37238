package com.jb.safebox.settings;

/**
 * <br>类描述:设置timeout
 */
public class PrivacyTimer {

    /**
     * The lock flag and the pending tasks are AutoLockScheduler's, which the base activity reads,
     * so the PIN screens and the base activity share one lock state.
     */
    public static boolean isLockAllowed() {
        return AutoLockScheduler.isActive();
    }

    public static void setLockAllowed(boolean allowed) {
        AutoLockScheduler.setActive(allowed);
    }

    /**
     * Cancelling first keeps at most one pending copy of each task.
     */
    public static void scheduleTasks() {
        AutoLockScheduler.schedule();
    }

    public static void cancelTasks() {
        AutoLockScheduler.cancel();
    }
}
