/*
 * Posted by AutoLockScheduler after the PIN timeout; running it reactivates the scheduler.
 */
package com.jb.safebox.settings;

final class ActivateTask implements Runnable {
	
	@Override
	public void run() {
		AutoLockScheduler.setActive(true);
	}
}
