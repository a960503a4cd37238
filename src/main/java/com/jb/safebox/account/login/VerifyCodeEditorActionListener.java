/*
 * Same handling as the email listener, but on the code field: Go, Next, Done or Enter clicks the
 * next button, which submits the code once that field is visible, then hides the keyboard.
 */
package com.jb.safebox.account.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class VerifyCodeEditorActionListener implements TextView.OnEditorActionListener {
	final EmailEnterLayout layout;

	VerifyCodeEditorActionListener(EmailEnterLayout layer) {
		this.layout = layer;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			// Only key-down or a null event acts, so a hardware Enter's up event does not click
			// the button again.
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				this.layout.loginNextButton.performClick();
				this.layout.hideKeyboard();
			}
			return true;
		}
		return false;
	}
}
