package com.jb.safebox.pin;

import android.app.Activity;
import android.widget.GridView;

import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.crypto.CustomKeyChain;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.utils.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** The user's hand on the PIN keypad, and a later start of the app's process. */
public final class PinPad {
    private PinPad() {
    }

    /** Taps the digits on the keypad of the screen that shows. */
    public static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            ShadowLooper.idleMainLooper();
            GridView grid = (GridView) activity.findViewById(R.id.pin_grid);
            // Keys by position: 0-8 are 1-9, 10 is 0.
            grid.getChildAt(c == '0' ? 10 : c - '1').performClick();
        }
        // A full entry is checked 100 ms after the sixth digit, a wrong PIN cleared after 270 ms.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Nothing stored yet, as on a first start. */
    public static void freshInstall() throws Exception {
        PreferenceHelper.getInstance("setting").getPreferences().edit().clear().commit();
        PreferenceHelper.getInstance("default_preference_file").getPreferences().edit().clear().commit();
        laterStart();
    }

    /**
     * What a new process starts from: the key chain read from the stored settings, no PIN entered
     * yet, the lock on. Static state otherwise outlives a test.
     */
    public static void laterStart() throws Exception {
        Field keyChain = AccountManager2.class.getDeclaredField("keyChain");
        keyChain.setAccessible(true);
        keyChain.set(null, new CustomKeyChain());
        Field pin = AccountManager2.class.getDeclaredField("pin");
        pin.setAccessible(true);
        pin.set(null, null);
        PrivacyTimer.setLockAllowed(true);
    }
}
