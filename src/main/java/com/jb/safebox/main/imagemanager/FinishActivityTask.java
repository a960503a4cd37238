/*
 * Runnable that calls finish() on the held fullscreen image activity when run, so closing it can
 * be posted.
 */
package com.jb.safebox.main.imagemanager;

class FinishActivityTask implements Runnable {
	final ImageFullscreenActivity activity;

	FinishActivityTask(ImageFullscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.finish();
	}

}
