package com.evrotia.commerce.tokencoin.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.jb.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings file: the coin account (gmail, account id, coins), the product type, the
 * advertising id, the ad list cache and the init flag.
 */
public class IntegralWallSettings {

	private static final String PREFS_NAME = "tokencoin_settings";

	private static IntegralWallSettings instance;

	private final PreferenceHelper preferences;

	/**
	 * SharedPreferences keeps its change listeners only weakly, so they are held here.
	 */
	private final List<SharedPreferences.OnSharedPreferenceChangeListener> listeners = new ArrayList<SharedPreferences.OnSharedPreferenceChangeListener>();

	private IntegralWallSettings() {
		preferences = PreferenceHelper.getInstance(PREFS_NAME);
	}

	public static synchronized IntegralWallSettings getInstance(Context context) {
		if (instance == null) {
			instance = new IntegralWallSettings();
		}
		return instance;
	}

	public PreferenceHelper getPreferences() {
		return preferences;
	}

	/**
	 * The listener hears every later change of the settings, on the main thread.
	 */
	public synchronized void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
			preferences.getPreferences().registerOnSharedPreferenceChangeListener(listener);
		}
	}
}
