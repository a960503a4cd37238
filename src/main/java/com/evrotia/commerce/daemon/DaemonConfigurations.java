/*
 * Carries two immutable sets of process, service and receiver names, one for the persistent
 * process and one for the daemon process. DaemonClient uses them to match the running process, and
 * they are then passed to the strategy start methods. The only constructor leaves the listener
 * null, and the interval stays at 60 because nothing here changes it.
 */
package com.evrotia.commerce.daemon;

import android.content.Context;

public class DaemonConfigurations {

	public final DaemonConfiguration persistentConfig;
	public final DaemonConfiguration daemonConfig;
	public final DaemonListener listener;

	private int interval = 60;

	public DaemonConfigurations(DaemonConfiguration persistentConfig,
			DaemonConfiguration daemonConfig) {
		this.persistentConfig = persistentConfig;
		this.daemonConfig = daemonConfig;

		this.listener = null;
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * Its processName is compared with the current process name in DaemonClient, and serviceName
	 * is what DaemonClient.getServiceName returns for the persistent set.
	 */
	public static class DaemonConfiguration {
		public final String processName;
		public final String serviceName;
		public final String receiverName;

		public DaemonConfiguration(String processName, String serviceName, String receiverName) {
			this.processName = processName;
			this.serviceName = serviceName;
			this.receiverName = receiverName;
		}

		@Override
		public String toString() {
			return String.format("[DaemonConfiguration] mProcessName:%s, mServiceName:%s, mReceiverName:%s",
					processName, serviceName, receiverName);
		}
	}

	/**
	 * No constructor here sets a listener, so these callbacks are reachable only through a
	 * non-null listener field.
	 */
	public interface DaemonListener {

		void onPersistentStart(Context context);

		void onDaemonStart(Context context);

		void onDaemonDead();
	}
}
