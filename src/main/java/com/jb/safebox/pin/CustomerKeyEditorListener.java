/*
 * Handles editor actions from the customer key password field by submitting it. When the keyboard
 * sends Go, Next or Done, or an Enter key event arrives, the activity's unlock button is clicked
 * and the soft keyboard is hidden.
 */
package com.jb.safebox.pin;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jb.utils.KeyboardUtils;

class CustomerKeyEditorListener implements OnEditorActionListener {

	final CustomerKeyActivity activity;

	CustomerKeyEditorListener(CustomerKeyActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_GO
				|| actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event
				.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			handled = true;
			this.activity.unlockButton.performClick();
			KeyboardUtils.setSoftInputVisible(
					this.activity.passwordInput, false);
		}
		// Returning true consumes the action, so the default editor behaviour does not also run.
		return handled;
	}

}
