/*
 * Offers two PIN actions, turning the PIN off and changing it; either one first opens a
 * PasswordConfirmDialog and only hands the chosen action to it as a runnable built with this
 * activity.
 */
package com.jb.safebox.settings.module;

import android.os.Bundle;
import android.view.View;

import com.jb.safebox.R;
import com.jb.safebox.settings.view.DeskSettingItemView;
import com.jb.safebox.util.view.ToolbarView;

public class SettingPinManageActivity extends SettingBaseActivity implements
		View.OnClickListener {
	private DeskSettingItemView closePinItem;
	private DeskSettingItemView changePinItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_pin_manage);

		initViews();
		reservedInit();
	}

	private void reservedInit() {
	}

	private void initViews() {
		closePinItem = (DeskSettingItemView) findViewById(R.id.setting_pin_close);
		changePinItem = (DeskSettingItemView) findViewById(R.id.setting_pin_change);

		closePinItem.setOnClickListener(this);
		changePinItem.setOnClickListener(this);

		ToolbarView toolbar = (ToolbarView) findViewById(R.id.tool_bar_view);
		toolbar.setBtBack(this);
		toolbar.setTitle(getResources().getString(R.string.setting_set_use_pin));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_pin_close:
			// Closing and changing share one dialog type and differ only in the runnable handed to
			// it.
			new PasswordConfirmDialog(new PinCloseRunnable(this))
					.show(this);
			break;
		case R.id.setting_pin_change:
			new PasswordConfirmDialog(new PinReInputRunnable(this))
					.show(this);
			break;
		// Back button wired through the toolbar's setBtBack.
		case R.id.bt_back:
			finish();
			break;
		}
	}
}
