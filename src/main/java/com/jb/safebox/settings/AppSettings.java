package com.jb.safebox.settings;

import com.jb.utils.PreferenceHelper;

/**
 * @Title: AppSettings
 */
public class AppSettings {
	/**
	 * Created lazily by getInstance; preferences are loaded once there and then only through
	 * loadPreferences or the setters.
	 */
	private static AppSettings		instance							= null;
	
	/* attributes */
	private long					pinTimeout;
	private boolean					pinLockScreenOff;

	private long					clipTimeout;

	private boolean					hidePassword;
	private boolean					displayRichIcon;

	/* singleton */
	public static AppSettings getInstance() {
		if (instance == null) {
			synchronized (AppSettings.class) {
				if (instance == null) {
					instance = new AppSettings();
					instance.loadPreferences();
				}
			}
		}
		return instance;
	}

	/* methods */

	public void loadPreferences() {
		/* pin timeout */
		PreferenceHelper pref = PreferenceHelper.getInstance("settings_preference_file");
		// 0 ms by default; AutoLockScheduler raises any value below 200 ms to 200.
		pinTimeout = pref.getLong("pin_timeout", 0L);
		pinLockScreenOff = pref.getBoolean("pin_lock_screen_off", true);

		/* clipboard timeout */
		clipTimeout = pref.getLong("clip_timeout", 60000L);

		/* password */
		hidePassword = pref.getBoolean("hide_password", true);
		/* icon style */
		displayRichIcon = pref.getBoolean("display_rich_icon", true);
	}

	/* getters and setters */
	public long getPinTimeout() {
		return pinTimeout;
	}

	public boolean isPinLockScreenOff() {
		return pinLockScreenOff;
	}

	/**
	 * Each setter updates the cached field first and then writes the same key, so getters and
	 * storage agree.
	 */
	public void setPinTimeout(long pinTimeout) {
		this.pinTimeout = pinTimeout;
		PreferenceHelper prefs = PreferenceHelper.getInstance("settings_preference_file");
		prefs.putLong("pin_timeout", this.pinTimeout);
	}

	public void setPinLockScreenOff(boolean pinLockScreenOff) {
		this.pinLockScreenOff = pinLockScreenOff;
		PreferenceHelper prefs = PreferenceHelper.getInstance("settings_preference_file");
		prefs.putBoolean("pin_lock_screen_off", this.pinLockScreenOff);
	}

	public long getClipTimeout() {
		return clipTimeout;
	}

	public void setClipTimeout(long ms) {
		clipTimeout = ms;
		PreferenceHelper prefs = PreferenceHelper.getInstance("settings_preference_file");
		prefs.putLong("clip_timeout", clipTimeout);
	}

	public boolean isHidePassword() {
		return hidePassword;
	}

	public void setHidePassword(boolean hidePassword) {
		this.hidePassword = hidePassword;
		PreferenceHelper prefs = PreferenceHelper.getInstance("settings_preference_file");
		prefs.putBoolean("hide_password", this.hidePassword);
	}

	public boolean isDisplayRichIcon() {
		return displayRichIcon;
	}

	public void setDisplayRichIcon(boolean displayRichIcon) {
		this.displayRichIcon = displayRichIcon;
		PreferenceHelper prefs = PreferenceHelper.getInstance("settings_preference_file");
		prefs.putBoolean("display_rich_icon", this.displayRichIcon);
	}
}
