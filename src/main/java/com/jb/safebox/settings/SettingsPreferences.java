/*
 * Process-wide cache of the user's settings, backed by 'settings_preference_file'. getInstance
 * creates one instance lazily and fills every field through load before anyone sees it. Getters
 * return only the cached fields; each setter updates its field and then writes the same key to the
 * file, so the cache and the file stay in step as long as writes go through this class.
 */
package com.jb.safebox.settings;

import com.jb.utils.PreferenceHelper;

/**
 * <br>类描述:设置preference manager
 */
public class SettingsPreferences {
    /**
     * Volatile so the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile SettingsPreferences instance = null;

    /**
     * 私空间解锁超时
     */
    private long pinTimeout;

    /**
     * 私空间锁屏即上锁
     */
    private boolean pinLockScreenOff;

    /**
     * Clipboard timeout; defaults to 60 * 1000 = 60000 when no value has been stored.
     */
    private long clipTimeout;

    private boolean hidePassword;

    private boolean deleteLocalImage;

    private boolean cloudWifiSync;

    private boolean displayRichIcon;

    public static SettingsPreferences getInstance() {
        if (instance == null) {
            synchronized (SettingsPreferences.class) {
                if (instance == null) {
                    // Loaded before it is published, so no other thread sees the defaults.
                    SettingsPreferences loaded = new SettingsPreferences();
                    loaded.load();
                    instance = loaded;
                }
            }
        }

        return instance;
    }

    /**
     * Reads all seven keys, with defaults: pin timeout 0, every boolean true, clip timeout 60000.
     * Calling it again re-reads the file, picking up writes made outside this class.
     */
    public void load() {
        PreferenceHelper pref = PreferenceHelper.getInstance("settings_preference_file");
        pinTimeout = pref.get("pin_timeout", 0L);
        pinLockScreenOff = pref.get("pin_lock_screen_off", true);
        clipTimeout = pref.get("clip_timeout", 60 * 1000L);
        hidePassword = pref.get("hide_password", true);
        displayRichIcon = pref.get("display_rich_icon", true);
        cloudWifiSync = pref.get("cloud_wifi_sync", true);
        deleteLocalImage = pref.get("delete_local_image", true);
    }

    public long getPinTimeout() {
        return pinTimeout;
    }

    public boolean isPinLockScreenOff() {
        return pinLockScreenOff;
    }

    public void setPinTimeout(long pinTimeout) {
        this.pinTimeout = pinTimeout;
        // Field first, then file, so a getter called right after returns the new value even before
        // the write lands.
        PreferenceHelper.getInstance("settings_preference_file").put("pin_timeout", this.pinTimeout);
    }

    public void setPinLockScreenOff(boolean pinLockScreenOff) {
        this.pinLockScreenOff = pinLockScreenOff;
        PreferenceHelper.getInstance("settings_preference_file").put("pin_lock_screen_off", this.pinLockScreenOff);
    }

    public long getClipTimeout() {
        return clipTimeout;
    }

    public void setClipTimeout(long clipTimeout) {
        this.clipTimeout = clipTimeout;
        PreferenceHelper.getInstance("settings_preference_file").put("clip_timeout", this.clipTimeout);
    }

    public boolean isHidePassword() {
        return hidePassword;
    }

    public void setHidePassword(boolean hidePassword) {
        this.hidePassword = hidePassword;
        PreferenceHelper.getInstance("settings_preference_file").put("hide_password", this.hidePassword);
    }

    public boolean isDisplayRichIcon() {
        return displayRichIcon;
    }

    public void setDisplayRichIcon(boolean displayRichIcon) {
        this.displayRichIcon = displayRichIcon;
        PreferenceHelper.getInstance("settings_preference_file").put("display_rich_icon", this.displayRichIcon);
    }

    public boolean isDeleteLocalImage() {
        return deleteLocalImage;
    }

    public void setDeleteLocalImage(boolean deleteLocalImage) {
        this.deleteLocalImage = deleteLocalImage;
        PreferenceHelper.getInstance("settings_preference_file").put("delete_local_image", this.deleteLocalImage);
    }

    public boolean isCloudWifiSync() {
        return cloudWifiSync;
    }

    public void setCloudWifiSync(boolean cloudWifiSync) {
        // Unlike the other setters, an unchanged value returns early and skips the preference
        // write.
        if (this.cloudWifiSync == cloudWifiSync) {
            return;
        }

        this.cloudWifiSync = cloudWifiSync;
        PreferenceHelper.getInstance("settings_preference_file").put("cloud_wifi_sync", this.cloudWifiSync);
    }
}
