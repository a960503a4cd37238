package com.jb.safebox.settings.module;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jb.safebox.EventMessages;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.settings.PrivacyTimer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The states the settings screens start from, made the way the app makes them. */
final class SettingsTestSupport {

    /** A PIN set and entered, as the PIN setup leaves the app. */
    static void unlock(String pin) {
        AccountManager2.updatePin(pin);
        PrivacyTimer.setLockAllowed(false);
    }

    /** What a successful login leaves: the keys replaced by the account's, the account selected. */
    static AccountEntity login(String email, String customKey) {
        AccountEntity account = new AccountEntity();
        account.email = email;
        account.keyChain = email;
        AccountManager2.replaceKeys("data key of " + email, customKey);
        AppDataManager.getInstance().getAccountManager().setCurrentAccount(account);
        EventBus.getDefault().post(new EventMessages.AccountSelectedEvent(account));
        ShadowLooper.idleMainLooper();
        return account;
    }

    /** Taps the digits on the screen's PIN grid and lets the 100 ms checks run. */
    static void typePin(Activity activity, String digits) {
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.pin_grid);
        for (char digit : digits.toCharArray()) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View key = grid.getChildAt(i);
                if (key instanceof TextView && ((TextView) key).getText().toString().equals(String.valueOf(digit))) {
                    key.performClick();
                }
            }
        }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
