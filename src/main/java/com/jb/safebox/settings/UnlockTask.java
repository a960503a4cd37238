/*
 * Runnable that sets PrivacyTimer's lock flag back to allowed when run.
 */
package com.jb.safebox.settings;

/**
 * <br>
 * 类描述: 定时解锁任务
 */
final class UnlockTask implements Runnable {
    @Override
    public void run() {
        PrivacyTimer.setLockAllowed(true);
    }
}
