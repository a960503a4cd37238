/*
 * Drives the PIN management screen of a logged-in account from start to end. Each change or close
 * of the PIN goes through a dialog that asks for the account's custom key, and the test checks the
 * empty-key and wrong-key toasts before the right key is accepted. The accepted change leads to
 * the PIN re-entry screen, where the new PIN typed twice replaces the stored one. The accepted
 * close removes the PIN and finishes the screen. With the PIN gone, the security screen's
 * auto-lock then sends the user to the custom-key unlock screen.
 */
package com.jb.safebox.settings.module;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.pin.CustomerKeyActivity;
import com.jb.safebox.pin.PinReInputActivity;
import com.jb.safebox.settings.PrivacyTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingPinManageActivityTest {

    /** Types the key into the open confirm dialog and presses OK. */
    private static void confirm(String key) {
        // Takes the newest dialog, so it must run right after the click that opened the confirm
        // dialog. The key field is the last EditText among the content layout's touchable views;
        // if there is none, field stays null and setText throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(R.id.contentLayout);
        EditText field = null;
        for (View v : content.getTouchables()) {
            if (v instanceof EditText) {
                field = (EditText) v;
            }
        }
        field.setText(key);
        dialog.findViewById(R.id.confirm_right_button_tv).performClick();
        // Runs the queued main-thread work so that the toast, the started screen or the PIN change
        // caused by the click are in place before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void closeAndChangeNeedTheCustomKey() {
        // Sets a PIN and then logs in with a custom key, so the confirm dialogs check the typed
        // text against that key.
        SettingsTestSupport.unlock("123456");
        SettingsTestSupport.login("user@mail.example", "custom-key");
        SettingPinManageActivity manage = Robolectric.buildActivity(SettingPinManageActivity.class).setup().get();

        manage.findViewById(R.id.setting_pin_change).performClick();
        // An empty key is refused with the length error, and a wrong one with the wrong-password
        // toast; neither starts a screen.
        confirm("");
        assertEquals(manage.getString(R.string.login_password_length_error), ShadowToast.getTextOfLatestToast());
        confirm("wrong-key");
        assertEquals(manage.getString(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
        confirm("custom-key");
        // Only the right key starts the next screen. Its intent is fed by hand into a built
        // PinReInputActivity, because Robolectric does not launch started activities itself.
        Intent change = shadowOf(manage).getNextStartedActivity();
        PinReInputActivity reinput = Robolectric.buildActivity(PinReInputActivity.class, change).setup().get();
        // The new PIN is typed twice, as entry and confirmation; after both, the screen finishes
        // and only the new PIN verifies.
        SettingsTestSupport.typePin(reinput, "654321");
        SettingsTestSupport.typePin(reinput, "654321");
        assertTrue(reinput.isFinishing());
        assertTrue(AccountManager2.verifyPin("654321"));
        assertFalse(AccountManager2.verifyPin("123456"));

        // Closing needs the same key and leaves no PIN at all.
        manage.findViewById(R.id.setting_pin_close).performClick();
        confirm("custom-key");
        assertFalse(AccountManager2.hasPin());
        assertTrue(manage.isFinishing());

        // The PIN stays off: the screen under it resumes as it was. Back after the auto-lock, the
        // account's password unlocks.
        ActivityController<SettingSecurityActivity> security = Robolectric.buildActivity(SettingSecurityActivity.class).setup();
        // unlock cleared the lock flag, so the freshly built screen starts nothing.
        assertNull(shadowOf(security.get()).getNextStartedActivity());
        PrivacyTimer.setLockAllowed(true);
        // With locking allowed, a pause and resume starts the lock screen; with no PIN set, that
        // is the custom-key screen.
        security.pause().resume();
        Intent locked = shadowOf(security.get()).getNextStartedActivity();
        assertEquals(CustomerKeyActivity.class.getName(), locked.getComponent().getClassName());
        CustomerKeyActivity unlock = Robolectric.buildActivity(CustomerKeyActivity.class, locked).setup().get();
        EditText password = (EditText) unlock.findViewById(R.id.password);
        // A wrong key shows the mismatch toast and starts nothing.
        password.setText("wrong-key");
        unlock.findViewById(R.id.unlock).performClick();
        assertEquals(unlock.getString(R.string.login_password_not_match), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        password.setText("custom-key");
        unlock.findViewById(R.id.unlock).performClick();
        assertEquals(LauncherActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unlock.isFinishing());
        // After the unlock, another resume starts no lock screen.
        security.pause().resume();
        assertNull(shadowOf(security.get()).getNextStartedActivity());
    }
}
