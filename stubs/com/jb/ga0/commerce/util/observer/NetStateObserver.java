// Stands in for the vendor util library's network watcher
// (com.jb.ga0.commerce.util.observer.NetStateObserver): tells listeners when the device goes
// on or off line and when Wi-Fi comes or goes.
package com.jb.ga0.commerce.util.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class NetStateObserver {

	public interface NetStateListener {
		void onNetStateChanged(boolean connect);

		void onWifiStateChanged(boolean connect);
	}

	private static NetStateObserver instance;

	private final Context context;
	private final List<NetStateListener> listeners = new ArrayList<NetStateListener>();
	private BroadcastReceiver receiver;
	private boolean connected;
	private boolean wifi;

	private NetStateObserver(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized NetStateObserver getInstance(Context context) {
		if (instance == null) {
			instance = new NetStateObserver(context);
		}
		return instance;
	}

	/**
	 * Listeners hear only changes from the state seen when the first listener registered; they
	 * are called on the main thread.
	 */
	public synchronized void register(NetStateListener listener) {
		if (listener == null || listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
		if (receiver == null) {
			readState();
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context ctx, Intent intent) {
					onConnectivityChanged();
				}
			};
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	public synchronized void unregister(NetStateListener listener) {
		listeners.remove(listener);
		if (listeners.isEmpty() && receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void readState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		connected = info != null && info.isConnected();
		wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private void onConnectivityChanged() {
		List<NetStateListener> snapshot;
		boolean oldConnected;
		boolean oldWifi;
		synchronized (this) {
			oldConnected = connected;
			oldWifi = wifi;
			readState();
			snapshot = new ArrayList<NetStateListener>(listeners);
		}
		for (NetStateListener listener : snapshot) {
			if (oldConnected != connected) {
				listener.onNetStateChanged(connected);
			}
			if (oldWifi != wifi) {
				listener.onWifiStateChanged(wifi);
			}
		}
	}
}
