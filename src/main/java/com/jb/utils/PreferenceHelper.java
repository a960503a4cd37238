package com.jb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Wraps one private SharedPreferences file of the app, one instance per file name; every put
 * is applied at once.
 */
public class PreferenceHelper {

	private static final HashMap<String, PreferenceHelper> instances = new HashMap<String, PreferenceHelper>();

	private final SharedPreferences preferences;

	private PreferenceHelper(String name) {
		preferences = BaseApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceHelper getInstance(String name) {
		PreferenceHelper helper = instances.get(name);
		if (helper == null) {
			helper = new PreferenceHelper(name);
			instances.put(name, helper);
		}
		return helper;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Returns def[0] when the key is unset, or null when no default is given.
	 */
	public String getString(String key, String... def) {
		return preferences.getString(key, def.length > 0 ? def[0] : null);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public int getInt(String key, int def) {
		return preferences.getInt(key, def);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	public long getLong(String key, long def) {
		return preferences.getLong(key, def);
	}

	public void putLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	/**
	 * Returns def[0] when the key is unset, or false when no default is given.
	 */
	public boolean getBoolean(String key, Boolean... def) {
		return preferences.getBoolean(key, def.length > 0 && def[0]);
	}

	public void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * Stores value as the type it has: Boolean, Integer, Long, else String.
	 */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.apply();
	}

	/**
	 * Reads key as the type of def[0] (Boolean, Integer, Long, else String) and returns def[0]
	 * when the key is unset.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T... def) {
		T value = def[0];
		Object result;
		if (value instanceof Boolean) {
			result = preferences.getBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			result = preferences.getInt(key, (Integer) value);
		} else if (value instanceof Long) {
			result = preferences.getLong(key, (Long) value);
		} else {
			result = preferences.getString(key, (String) value);
		}
		return (T) result;
	}

	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	public void clear() {
		preferences.edit().clear().apply();
	}
}
