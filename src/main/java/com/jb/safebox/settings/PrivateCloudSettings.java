/*
 * Holds the private-cloud switch in memory and persists it under setting_private_cloud_enable.
 */
package com.jb.safebox.settings;

import com.jb.utils.PreferenceHelper;

public class PrivateCloudSettings {
	private boolean privateCloudEnabled;
	private PreferenceHelper preferences;
	
	public void setPrivateCloudEnabled(boolean enabled) {
		privateCloudEnabled = enabled;
        // With no preferences store, only the field changes.
        if(preferences != null){
            preferences.putBoolean("setting_private_cloud_enable", enabled);
        }
	}
	
	
	
}
