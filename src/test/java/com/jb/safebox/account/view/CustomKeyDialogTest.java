/*
 * Checks recovery when the cloud key file was resealed under a password this device does not know.
 * After registering and encrypting a note, the test changes the account password remotely and
 * uploads the keys under the new one. It then calls checkCustomerKeyCrash so that CustomKeyDialog
 * appears. A wrong entry must give the wrong-password toast and a dialog again. The right entry
 * must make the new password verify, clear the crash flag, keep the note decryptable and close the
 * dialog. input and find locate the dialog's text field by walking its view tree.
 */
package com.jb.safebox.account.view;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jb.safebox.CloudTest;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.amazon.api.AmazonApi;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomKeyDialogTest {

    @Test
    public void keyFileOfAnotherPasswordAsksForItUntilRestored() throws Exception {
        CloudTest.start();
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = CloudTest.unlockedLauncher().get();
        CloudTest.click(activity.findViewById(R.id.avatar));
        CloudTest.advance(300);
        CloudTest.register(activity, "fay@example.com", "pass123");
        // Sealed under the current data key before the password changes, so decrypting it at the
        // end shows the restored key is that same data key.
        String sealed = CryptUtil.getInstance(app).encryptToString("a note");
        // another device changed the account password: the key file opens with the new one only
        final String[] answers = new String[2];
        AmazonApi.changePassword("pass123", "next123", AccountCenterLayerTest.answer(answers, 0));
        // Slot 0 takes the change result through AccountCenterLayerTest.answer; slot 1 holds
        // String.valueOf of the upload's boolean, so the wait below needs the text "true".
        AccountManager2.uploadKeys("next123", (ok, key) -> answers[1] = String.valueOf(ok));
        CloudTest.waitFor(() -> "success".equals(answers[0]) && "true".equals(answers[1]));
        AccountManager2.checkCustomerKeyCrash();
        CloudTest.waitFor(() -> CustomKeyDialog.instance != null && CustomKeyDialog.instance.getContentView() != null);
        input().setText("wrong12");
        CloudTest.click(CustomKeyDialog.instance.getContentView().findViewById(R.id.confirm_right_button_tv));
        CloudTest.awaitToast(R.string.login_wrong_password);
        // After the failed attempt a dialog with content must be present again before the second
        // entry is typed.
        CloudTest.waitFor(() -> CustomKeyDialog.instance != null && CustomKeyDialog.instance.getContentView() != null);
        input().setText("next123");
        CloudTest.click(CustomKeyDialog.instance.getContentView().findViewById(R.id.confirm_right_button_tv));
        CloudTest.waitFor(() -> AccountManager2.verifyCustomKey("next123"));
        // The default is true, so this fails both when the flag is still set and when it was never
        // written.
        assertFalse(PreferenceHelper.getInstance("default_preference_file").getBoolean("account_customer_key_crash", true));
        assertEquals("a note", CryptUtil.getInstance(app).decrytToString(sealed));
        assertTrue(CustomKeyDialog.instance == null);
    }

    static EditText input() {
        return find((ViewGroup) CustomKeyDialog.instance.getContentView());
    }

    /**
     * Depth-first in child order; returns the first EditText met, or null when the subtree has
     * none, in which case input() yields null and the setText calls above would throw
     * NullPointerException.
     */
    static EditText find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            EditText found = child instanceof EditText ? (EditText) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
