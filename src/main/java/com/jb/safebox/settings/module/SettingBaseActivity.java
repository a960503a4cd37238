/*
 * Base for settings screens that turns EventBus events into two overridable hooks, both run on the
 * main thread. It registers with the default bus in onCreate and unregisters in onDestroy, so it
 * gets events only between those two calls. A ConfigMarker event calls onSettingsChanged, and an
 * AccountSelectedEvent calls onAccountChanged.
 */
package com.jb.safebox.settings.module;

import android.os.Bundle;

import com.jb.safebox.ConfigMarker;
import com.jb.safebox.EventMessages;
import com.jb.safebox.LauncherBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SettingBaseActivity extends LauncherBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventSettingChanged(ConfigMarker event) {
		onSettingsChanged();
	}

	/**
	 * Empty hook that subclasses override to react to a setting change.
	 */
	public void onSettingsChanged() {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventAccountSelected(EventMessages.AccountSelectedEvent event) {
		onAccountChanged();
	}

	/**
	 * Empty hook, called on the main thread when the signed-in account changes.
	 */
	public void onAccountChanged() {
	}
}
