/*
 * Turns keyboard submit actions in the PIN field of SettingForgetPinActivity into a tap on its OK
 * button, so pressing go, next, done or enter behaves like clicking OK.
 */
package com.jb.safebox.settings.module;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jb.safebox.R;

/**
 * Presses the OK button when the IME action or the enter key is used.
 */
class ForgetPinEditorListener implements TextView.OnEditorActionListener {
    final SettingForgetPinActivity activity;

    ForgetPinEditorListener(SettingForgetPinActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        boolean handled = false;
        // Any KeyEvent carrying KEYCODE_ENTER qualifies, whether it is the down or the up event;
        // returning true reports the action as consumed.
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_NEXT
                || actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            activity.findViewById(R.id.ok).performClick();
            handled = true;
        }
        return handled;
    }
}
