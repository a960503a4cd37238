/*
 * Tests the forgotten-PIN settings page in its two modes. Unlocked with a PIN only, it shows the
 * old-PIN grid; after a login with a custom key it shows key entry instead. A correct PIN or key
 * starts PinReInputActivity with that proof as an extra, and setNewPin enters the new PIN there
 * twice and checks that the screen finishes.
 */
package com.jb.safebox.settings.module;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.pin.PinReInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingForgetPinActivityTest {

    /** Sets the new PIN twice on the screen the forgotten-PIN page opened. */
    private static void setNewPin(Intent intent, String pin) {
        // The forget-PIN flag must be on the intent, or the screen would not be set up for this
        // route.
        assertTrue(intent.getBooleanExtra("BUNDLE_FORGET_PIN", false));
        PinReInputActivity reinput = Robolectric.buildActivity(PinReInputActivity.class, intent).setup().get();
        SettingsTestSupport.typePin(reinput, pin);
        SettingsTestSupport.typePin(reinput, pin);
        assertTrue(reinput.isFinishing());
    }

    @Test
    public void oldPinOnTheGridOrTheCustomKeyThenANewPinTwice() {
        SettingsTestSupport.unlock("123456");
        SettingForgetPinActivity grid = Robolectric.buildActivity(SettingForgetPinActivity.class).setup().get();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.input_old).getVisibility());
        SettingsTestSupport.typePin(grid, "111111");
        assertEquals(grid.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        // A wrong old PIN only toasts and starts nothing.
        assertNull(shadowOf(grid).getNextStartedActivity());
        SettingsTestSupport.typePin(grid, "123456");
        Intent next = shadowOf(grid).getNextStartedActivity();
        // The old PIN entered on the grid travels to the new-PIN screen as an extra.
        assertEquals("123456", next.getStringExtra("BUNDLE_OLD_PIN"));
        setNewPin(next, "222222");
        assertTrue(AccountManager2.verifyPin("222222"));

        // Logging in with a custom key makes a newly built page show key entry in place of the
        // grid.
        SettingsTestSupport.login("user@mail.example", "custom-key");
        SettingForgetPinActivity key = Robolectric.buildActivity(SettingForgetPinActivity.class).setup().get();
        assertEquals(View.VISIBLE, key.findViewById(R.id.input_primary_key).getVisibility());
        EditText field = (EditText) key.findViewById(R.id.login_private_key);
        field.setText("wrong-key");
        key.findViewById(R.id.ok).performClick();
        // A wrong key only toasts, and the field stays for another try.
        assertEquals(key.getString(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
        field.setText("custom-key");
        key.findViewById(R.id.ok).performClick();
        next = shadowOf(key).getNextStartedActivity();
        assertEquals("custom-key", next.getStringExtra("BUNDLE_PRIMARY_KEY"));
        setNewPin(next, "333333");
        assertTrue(AccountManager2.verifyPin("333333"));
        // After the second change only the newest PIN verifies.
        assertFalse(AccountManager2.verifyPin("222222"));
    }
}
