/*
 * Lets a user who forgot the PIN prove identity before choosing a new one, then hands off to
 * PinReInputActivity with BUNDLE_FORGET_PIN set. If the account has a custom key, a key field is
 * shown and checked through AccountManager2; otherwise a PIN grid feeds onDigit and onDelete,
 * which grow or trim pinInput and redraw the dots. The pinLocked flag is shared by every input
 * path: once the sixth digit arrives it is set, a delayed runnable is posted, and all further
 * taps, cancels and back presses are ignored.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.pin.PinCodeRectView;
import com.jb.safebox.pin.PinGrid;
import com.jb.safebox.pin.PinReInputActivity;
import com.jb.utils.ToastUtils;

public class SettingForgetPinActivity extends SettingBaseActivity implements
		View.OnClickListener, PinGrid.PinCharacterListener {
	/**
	 * Digits typed on the grid so far; its length drives both the dot display and the six-digit
	 * trigger.
	 */
	String pinInput = "";
	/**
	 * Set once six digits are in; nothing in this class clears it, so the screen stays locked
	 * until it finishes.
	 */
	boolean pinLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_pin_reset_input);

		// Only one of the two input panels is made visible and wired.
		if (AccountManager2.hasCustomKey()) {
			setupPrimaryKeyInput();
		} else {
			setupPinGrid();
		}
	}

	private void setupPinGrid() {
		findViewById(R.id.input_old).setVisibility(View.VISIBLE);
		PinGrid pinGrid = (PinGrid) findViewById(R.id.pin_grid);
		pinGrid.setPinCharaterListener(this);
	}

	private void setupPrimaryKeyInput() {
		View primaryKeyView = findViewById(R.id.input_primary_key);
		primaryKeyView.setVisibility(View.VISIBLE);
		((EditText) primaryKeyView.findViewById(R.id.login_private_key))
				.setOnEditorActionListener(new ForgetPinEditorListener(this));
		primaryKeyView.findViewById(R.id.ok).setOnClickListener(this);
		TextView username = (TextView) primaryKeyView
				.findViewById(R.id.username);
		AccountEntity account = AccountManager2.currentAccount();
		if (account != null) {
			username.setText(account.email);
		}
	}

	@Override
	public void onClick(View v) {
		if (pinLocked) {
			return;
		}
		switch (v.getId()) {
		case R.id.ok:
			verifyPrimaryKey();
			break;
		}
	}

	private void verifyPrimaryKey() {
		EditText editText = (EditText) findViewById(R.id.input_primary_key)
				.findViewById(R.id.login_private_key);
		// An empty field and a rejected key show the same toast.
		if (TextUtils.isEmpty(editText.getText())) {
			ToastUtils.show(R.string.login_wrong_password);
		} else {
			String key = editText.getText().toString();
			if (!AccountManager2.verifyCustomKey(key)) {
				ToastUtils.show(R.string.login_wrong_password);
			} else {
				Intent intent = new Intent(this, PinReInputActivity.class);
				// The verified key is passed on under BUNDLE_PRIMARY_KEY, and this activity
				// finishes so back does not return to it.
				intent.putExtra("BUNDLE_PRIMARY_KEY", key);
				intent.putExtra("BUNDLE_FORGET_PIN", true);

				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * Package-private and final, so helpers in this package, such as the runnable posted from
	 * onDigit, can reach it; it forwards the typed digits as BUNDLE_OLD_PIN.
	 */
	final void goToPinReInput() {
		Intent intent = new Intent(this, PinReInputActivity.class);
		intent.putExtra("BUNDLE_OLD_PIN", pinInput);
		intent.putExtra("BUNDLE_FORGET_PIN", true);

		startActivity(intent);

		finish();
	}

	/**
	 * Dot i is checked when i is below the typed length, so with three digits the first three dots
	 * are filled and the rest cleared.
	 */
	final void refreshPinDots() {
		ViewGroup pinCodeLayout = (ViewGroup) findViewById(R.id.pin_code);
		final int pinLength = pinInput.length();
		for (int i = 0; i < pinCodeLayout.getChildCount(); i++) {
			PinCodeRectView itemView = (PinCodeRectView) pinCodeLayout
					.getChildAt(i);
			itemView.setChecked(i < pinLength);
		}
	}

	@Override
	public void onBackPressed() {
		if (!pinLocked) {
			super.onBackPressed();
		}
	}

	@Override
	public void onDigit(String digit) {
		if (pinLocked) {
			return;
		}
		pinInput += digit;
		// refreshPinDots still runs below, so the sixth dot is filled before the posted
		// ForgetPinRunnable runs 100 ms later.
		if (pinInput.length() == 6) {
			pinLocked = true;
			LauncherApplication.postDelayed(new ForgetPinRunnable(this), 100L);
		}
		refreshPinDots();
	}

	@Override
	public void onCancel() {
		if (pinLocked) {
			return;
		}
		finish();
	}

	@Override
	public void onDelete() {
		if (pinLocked) {
			return;
		}
		// Deleting with nothing typed leaves the input empty and only redraws.
		if (pinInput.length() > 0) {
			pinInput = pinInput.substring(0, pinInput.length() - 1);
		}
		refreshPinDots();
	}
}
