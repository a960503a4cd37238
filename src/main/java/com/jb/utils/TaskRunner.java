package com.jb.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks one after another on a single background thread.
 */
public class TaskRunner {

	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			// A daemon, so a waiting worker does not keep the process alive.
			Thread thread = new Thread(r, "TaskRunner");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void execute(Runnable task) {
		worker.execute(task);
	}
}
