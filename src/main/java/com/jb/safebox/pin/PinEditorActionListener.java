/*
 * Submits the pin reset form from the keyboard. Only Go or an Enter key event triggers the ok
 * button inside the activity's resetView.
 */
package com.jb.safebox.pin;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.jb.safebox.R;

class PinEditorActionListener implements OnEditorActionListener {

	final PinActivity activity;

	PinEditorActionListener(PinActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ((actionId == EditorInfo.IME_ACTION_GO)
				|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
			activity.resetView.findViewById(R.id.ok).performClick();
			// Consuming the action stops the editor from handling Go or Enter itself; other
			// actions return false and keep their default handling.
			return true;
		}
		return false;
	}

}
