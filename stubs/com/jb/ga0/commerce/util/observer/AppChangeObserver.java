// Stands in for the vendor util library's package watcher
// (com.jb.ga0.commerce.util.observer.AppChangeObserver): tells listeners when an app is
// installed, removed or updated on the device.
package com.jb.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class AppChangeObserver {

	public interface AppChangeListener {
		void onAppInstalled(String pkg);

		void onAppUninstalled(String pkg);

		void onAppUpdated(String pkg);
	}

	private static AppChangeObserver instance;

	private final Context context;
	private final List<AppChangeListener> listeners = new ArrayList<AppChangeListener>();
	private BroadcastReceiver receiver;

	private AppChangeObserver(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized AppChangeObserver getInstance(Context context) {
		if (instance == null) {
			instance = new AppChangeObserver(context);
		}
		return instance;
	}

	/**
	 * Adding the same listener twice has no effect. The package events are watched while any
	 * listener is registered; listeners are called on the main thread.
	 */
	public synchronized void register(AppChangeListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					dispatch(intent);
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			filter.addDataScheme("package");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	public synchronized void unregister(AppChangeListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * An update arrives as ADDED and REMOVED with EXTRA_REPLACING, then REPLACED; only REPLACED
	 * is passed on, as an update.
	 */
	private void dispatch(Intent intent) {
		String pkg = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
		if (pkg == null) {
			return;
		}
		String action = intent.getAction();
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		List<AppChangeListener> snapshot;
		synchronized (this) {
			snapshot = new ArrayList<AppChangeListener>(listeners);
		}
		for (AppChangeListener listener : snapshot) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing) {
				listener.onAppInstalled(pkg);
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing) {
				listener.onAppUninstalled(pkg);
			} else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
				listener.onAppUpdated(pkg);
			}
		}
	}
}
