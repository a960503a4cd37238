/*
 * Drives the launcher to register an account from the avatar, then uses the account centre to
 * change that account's password. The first attempt uses a wrong current password and the second
 * the right one. Afterwards the custom key must match the new password and the current-password
 * field must be empty. fetchRemoteAccount must then reject the old password with status 10004 and
 * accept the new one. The static answer helper stores each HTTP callback's outcome in a shared
 * array slot, so both asynchronous fetches can be awaited together.
 */
package com.jb.safebox.account.view;

import android.app.Activity;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.utils.http.HttpCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountCenterLayerTest {

    @Test
    public void avatarLogsInThenAccountCentreChangesPassword() throws Exception {
        CloudTest.start();
        Activity activity = CloudTest.unlockedLauncher().get();
        // logged out, the avatar opens the login
        CloudTest.click(activity.findViewById(R.id.avatar));
        CloudTest.advance(300);
        CloudTest.register(activity, "dee@example.com", "pass123");
        // The login form's email field going away is the sign that registration finished; clicking
        // the avatar earlier would open the login again instead of the account centre.
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_email) == null);

        // logged in, it opens the account centre
        CloudTest.click(activity.findViewById(R.id.avatar));
        CloudTest.advance(300);
        assertEquals("dee@example.com", ((TextView) activity.findViewById(R.id.account_center_email)).getText().toString());
        CloudTest.click(activity.findViewById(R.id.account_center_change_password));
        // "pass124" is one character off the registered password, so the first confirm must end in
        // the wrong-password toast and leave the form open for the retry.
        CloudTest.type(activity, R.id.account_center_current_password, "pass124");
        CloudTest.type(activity, R.id.account_center_new_password, "next123");
        CloudTest.type(activity, R.id.account_center_repeat_password, "next123");
        CloudTest.click(activity.findViewById(R.id.account_center_confirm));
        CloudTest.assertToast(R.string.login_wrong_password);
        // Only the current password is retyped; the new and repeat fields still hold "next123"
        // from the failed attempt.
        CloudTest.type(activity, R.id.account_center_current_password, "pass123");
        CloudTest.click(activity.findViewById(R.id.account_center_confirm));
        CloudTest.awaitToast(R.string.private_key_reset_success_tips);
        assertTrue(AccountManager2.verifyCustomKey("next123"));
        assertEquals("", ((TextView) activity.findViewById(R.id.account_center_current_password)).getText().toString());

        // the app server takes the new password only
        final String[] answers = new String[2];
        AccountManager2.fetchRemoteAccount("pass123", answer(answers, 0));
        AccountManager2.fetchRemoteAccount("next123", answer(answers, 1));
        // Both fetches are in flight at once; waiting for both slots to be non-null means the
        // order they answer in does not matter.
        CloudTest.waitFor(() -> answers[0] != null && answers[1] != null);
        assertEquals("failure 10004", answers[0]);
        assertEquals("success", answers[1]);
    }

    /**
     * Each callback writes only its own index, as "success" or "failure <status>"; reason and
     * description are dropped, so assertions can compare the status only.
     */
    static HttpCallback answer(final String[] answers, final int index) {
        return new HttpCallback() {
            public void onSuccess(String result) {
                answers[index] = "success";
            }

            public void onFailure(int status, int reason, String description) {
                answers[index] = "failure " + status;
            }
        };
    }
}
