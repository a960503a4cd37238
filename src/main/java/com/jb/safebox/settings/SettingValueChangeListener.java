/*
 * Callback told which setting item view changed and its new value.
 */
package com.jb.safebox.settings;

import com.jb.safebox.settings.view.DeskSettingItemView;

public interface SettingValueChangeListener {
	public boolean onValueChanged(DeskSettingItemView prefsView, Object newValue);
}
