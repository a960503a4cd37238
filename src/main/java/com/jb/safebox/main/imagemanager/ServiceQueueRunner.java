/*
 * Moves one queued task, if any, onto ImageEncryptService's handler and posts the service's drain
 * task after it; empty queues post nothing.
 */
package com.jb.safebox.main.imagemanager;

final class ServiceQueueRunner implements Runnable {

	@Override
	public void run() {
		Runnable task = ImageTaskManager.takeNextTask();
		if (task != null) {
			ImageEncryptService.handler.post(task);
			ImageEncryptService.handler.post(ImageEncryptService.drainTask);
		}
	}

}
