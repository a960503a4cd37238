/*
 * Lets the keyboard submit an existing user's login form. An IME Go or Done action, or an Enter
 * key, triggers a click on the layout's tv_login_complete view.
 */
package com.jb.safebox.account.login;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.jb.safebox.R;

class OldUserLoginEditorActionListener implements TextView.OnEditorActionListener {
    final OldUserLoginLayout layout;

    OldUserLoginEditorActionListener(OldUserLoginLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                event != null &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // A hardware Enter produces DOWN and UP events, so only DOWN clicks. A null event
            // comes from an IME action and clicks at once.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                layout.findViewById(R.id.tv_login_complete).performClick();
            }
            // The UP event is consumed as well, so no default Enter handling runs after the click.
            return true;
        }
        return false;
    }
}
