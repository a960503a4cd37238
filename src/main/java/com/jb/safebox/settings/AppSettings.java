/*
 * Process-wide singleton for the PIN lock, clipboard timeout, password hiding and icon style
 * settings. getInstance builds it once under a class lock and fills its fields from the
 * settings_preference_file preferences through loadPreferences. Every getter returns the value
 * held by SettingsPreferences, not the field. Every setter stores the value in its field and then
 * forwards it to SettingsPreferences.
 */
package com.jb.safebox.settings;

import com.jb.utils.PreferenceHelper;

/**
 * @Title: AppSettings
 */
public class AppSettings {
	/**
	 * Created lazily by getInstance and stays null until the first call.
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
				// This second test inside the lock stops two threads that both passed the first
				// test from each building an instance.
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
		// Defaults for missing keys are a pin timeout of 0 ms, lock on screen off true, a clip
		// timeout of 60000 ms (one minute) and true for both display flags.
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
		return SettingsPreferences.getInstance().getPinTimeout();
	}

	public boolean isPinLockScreenOff() {
		return SettingsPreferences.getInstance().isPinLockScreenOff();
	}

	/**
	 * Getters and setters go through SettingsPreferences, the one settings store, so both classes
	 * always agree.
	 */
	public void setPinTimeout(long pinTimeout) {
		this.pinTimeout = pinTimeout;
		SettingsPreferences.getInstance().setPinTimeout(this.pinTimeout);
	}

	public void setPinLockScreenOff(boolean pinLockScreenOff) {
		this.pinLockScreenOff = pinLockScreenOff;
		SettingsPreferences.getInstance().setPinLockScreenOff(this.pinLockScreenOff);
	}

	public long getClipTimeout() {
		return SettingsPreferences.getInstance().getClipTimeout();
	}

	/**
	 * The value is in milliseconds. AutoLockScheduler.schedule reads the clip timeout from
	 * SettingsPreferences and posts no clipboard clear when it is negative.
	 */
	public void setClipTimeout(long ms) {
		clipTimeout = ms;
		SettingsPreferences.getInstance().setClipTimeout(clipTimeout);
	}

	public boolean isHidePassword() {
		return SettingsPreferences.getInstance().isHidePassword();
	}

	public void setHidePassword(boolean hidePassword) {
		this.hidePassword = hidePassword;
		SettingsPreferences.getInstance().setHidePassword(this.hidePassword);
	}

	public boolean isDisplayRichIcon() {
		return SettingsPreferences.getInstance().isDisplayRichIcon();
	}

	public void setDisplayRichIcon(boolean displayRichIcon) {
		this.displayRichIcon = displayRichIcon;
		SettingsPreferences.getInstance().setDisplayRichIcon(this.displayRichIcon);
	}
}
