// Stands in for the Mobvista ad SDK's settings store (com.mobvista.msdk.setting.SettingManager).
// The SDK's settings server is not part of this build, so every app id gets the SDK's default
// settings.
package com.mobvista.msdk.setting;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SettingManager {

	/**
	 * Default mapping validity: one day, in seconds.
	 */
	public static final long DEFAULT_MAPPING_TIMEOUT = 24 * 60 * 60;

	private static SettingManager instance;
	private static final Map<String, Setting> settings = new HashMap<String, Setting>();

	public static synchronized SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	/**
	 * The settings of an app id, or null for an empty one.
	 */
	public static synchronized Setting getSetting(String appId) {
		if (TextUtils.isEmpty(appId)) {
			return null;
		}
		Setting setting = settings.get(appId);
		if (setting == null) {
			setting = new Setting(DEFAULT_MAPPING_TIMEOUT);
			settings.put(appId, setting);
		}
		return setting;
	}
}
