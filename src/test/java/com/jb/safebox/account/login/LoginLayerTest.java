/*
 * Exercises account sign-up and sign-in from the welcome screen, against local account and storage
 * servers set up by CloudTest.start. The first test takes a new user through the email and
 * password checks, then checks what the main screen offers. The second registers, encrypts a note
 * and reinstalls, then checks that signing in with the password restores a key that opens the
 * note. The third makes an account the older way, with a mailed code, and checks the code and
 * password steps on a new install.
 */
package com.jb.safebox.account.login;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.main.imagemanager.VaultSteps;
import com.jb.safebox.pin.CustomerKeyActivity;
import com.jb.safebox.pin.PinPad;
import com.jb.safebox.pin.PinReInputActivity;
import com.jb.safebox.welcome.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AccountServerStandIn;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginLayerTest {

    /**
     * Directory returned by CloudTest.start, read through CloudTest.object to check which keys
     * were uploaded.
     */
    File s3;

    @Before
    public void newApp() throws Exception {
        s3 = CloudTest.start();
    }

    @Test
    public void newUserRegistersFromWelcome() throws Exception {
        ActivityController<WelcomeActivity> welcome = CloudTest.launch(WelcomeActivity.class);
        Activity activity = welcome.get();
        // OK opens the login step.
        CloudTest.click(activity.findViewById(R.id.ok));
        // skip swaps the login for the local PIN; back leaves the welcome screen as it was
        CloudTest.click(activity.findViewById(R.id.tv_skip));
        // After skip, the skip link is gone and the container for the local PIN is showing.
        assertNull(activity.findViewById(R.id.tv_skip));
        assertNotNull(activity.findViewById(R.id.container));
        activity.onBackPressed();
        CloudTest.click(activity.findViewById(R.id.ok));

        // An address without "@" is refused locally, with a toast.
        CloudTest.type(activity, R.id.et_email, "ann.example.com");
        CloudTest.click(activity.findViewById(R.id.tv_login_next));
        CloudTest.assertToast(R.string.login_email_format_error);
        enterEmail(activity, "ann@example.com");
        // The repeat field shows only for an address that is not yet registered, once the server
        // has answered.
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_password_repeat) != null);

        // "abc12" has five characters and is refused for length. The six-character "abc123" gets
        // past that check and then fails only for the mismatch.
        CloudTest.type(activity, R.id.et_password, "abc12");
        CloudTest.type(activity, R.id.et_password_repeat, "abc12");
        CloudTest.click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.assertToast(R.string.login_password_length_error);
        CloudTest.type(activity, R.id.et_password, "abc123");
        CloudTest.type(activity, R.id.et_password_repeat, "abc124");
        CloudTest.click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.assertToast(R.string.login_password_not_match);
        CloudTest.type(activity, R.id.et_password_repeat, "abc123");
        CloudTest.click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> activity.isFinishing());

        assertTrue(CloudTest.startedActivities().contains(LauncherActivity.class.getName()));
        assertEquals("ann@example.com", AccountManager2.currentAccount().email);
        assertTrue(AccountManager2.verifyCustomKey("abc123"));
        // Registering must back the key up to storage under the identity id's config/secret path.
        assertTrue(CloudTest.object(s3, AccountManager2.currentAccount().identityId + "/config/secret").isFile());

        // The main screen opens unlocked and offers a PIN; a later start asks for the password.
        welcome.pause().stop().destroy();
        LauncherActivity main = CloudTest.launch(LauncherActivity.class).get();
        List<String> started = CloudTest.startedActivities();
        // Right after registering, neither the PIN screen nor the password screen is started.
        assertFalse(started.contains(PinReInputActivity.class.getName()) || started.contains(CustomerKeyActivity.class.getName()));
        VaultSteps.layout(main.getWindow().getDecorView());
        // Laid out first, then the lock_set view asks for a PIN by starting PinReInputActivity.
        main.findViewById(R.id.lock_set).performClick();
        assertTrue(CloudTest.startedActivities().contains(PinReInputActivity.class.getName()));
        PinPad.laterStart();
        CloudTest.launch(LauncherActivity.class);
        assertTrue(CloudTest.startedActivities().contains(CustomerKeyActivity.class.getName()));
    }

    @Test
    public void keyBackedUpOnRegisterIsRestoredOnNewInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WelcomeActivity> first = CloudTest.launch(WelcomeActivity.class);
        CloudTest.click(first.get().findViewById(R.id.ok));
        CloudTest.register(first.get(), "bob@example.com", "pass123");
        // Encrypted with this install's key. Decrypting it after the reinstall and login shows
        // that the same key came back.
        String sealed = CryptUtil.getInstance(app).encryptToString("a note");
        first.pause().stop().destroy();

        CloudTest.newInstall();
        Activity activity = CloudTest.launch(WelcomeActivity.class).get();
        CloudTest.click(activity.findViewById(R.id.ok));
        enterEmail(activity, "bob@example.com");
        // A registered address gets only the password field, with no repeat field.
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_password) != null);
        CloudTest.type(activity, R.id.et_password, "pass124");
        CloudTest.click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.awaitToast(R.string.login_wrong_password);
        CloudTest.type(activity, R.id.et_password, "pass123");
        CloudTest.click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> activity.isFinishing());
        // The method name is spelled "decrytToString" in CryptUtil.
        assertEquals("a note", CryptUtil.getInstance(app).decrytToString(sealed));
        assertTrue(AccountManager2.verifyCustomKey("pass123"));
    }

    @Test
    public void accountFromBeforePasswordsLogsInWithMailedCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // made by an earlier version: registered with a mailed code, key backed up under its
        // password, no password on the app server
        AccountManager2.sendRegisterCode("cy@example.com");
        // The mailed code is read from the account server's record of it.
        CloudTest.waitFor(() -> AccountServerStandIn.lastCode("cy@example.com") != null);
        AccountManager2.registerAccount("cy@example.com", AccountServerStandIn.lastCode("cy@example.com"));
        CloudTest.waitFor(() -> AccountManager2.currentAccount() != null);
        final boolean[] uploaded = new boolean[1];
        // Backs the key up under "old123". The callback's flag is polled until the upload reports
        // success.
        AccountManager2.uploadKeys("old123", (ok, key) -> uploaded[0] = ok);
        CloudTest.waitFor(() -> uploaded[0]);
        AccountManager2.updateCustomKey("old123");
        String sealed = CryptUtil.getInstance(app).encryptToString("a note");

        CloudTest.newInstall();
        Activity activity = CloudTest.launch(WelcomeActivity.class).get();
        CloudTest.click(activity.findViewById(R.id.ok));
        enterEmail(activity, "cy@example.com");
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_verify_code).getVisibility() == View.VISIBLE);
        String firstCode = AccountServerStandIn.lastCode("cy@example.com");
        // A code that differs from the real one, whatever that is, so the entry must be refused.
        CloudTest.type(activity, R.id.et_verify_code, firstCode.equals("000000") ? "000001" : "000000");
        CloudTest.click(activity.findViewById(R.id.tv_login_next));
        CloudTest.awaitToast(R.string.login_verifycation_code_error);
        // a new code may be asked for after 60 s
        TextView resend = activity.findViewById(R.id.tv_resend);
        assertFalse(resend.isEnabled());
        // Moves the clock 61 s, just past the 60 s wait, which enables resend.
        CloudTest.advance(61000);
        assertTrue(resend.isEnabled());
        CloudTest.click(resend);
        // The resend is taken as done once the server holds a different code.
        CloudTest.waitFor(() -> !firstCode.equals(AccountServerStandIn.lastCode("cy@example.com")));
        CloudTest.type(activity, R.id.et_verify_code, AccountServerStandIn.lastCode("cy@example.com"));
        CloudTest.click(activity.findViewById(R.id.tv_login_next));
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_password) != null);

        // After the code, the password that guards the backed-up key is asked for, and a wrong one
        // is refused.
        CloudTest.type(activity, R.id.et_password, "old124");
        CloudTest.click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.awaitToast(R.string.login_wrong_password);
        CloudTest.type(activity, R.id.et_password, "old123");
        CloudTest.click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> activity.isFinishing());
        assertEquals("a note", CryptUtil.getInstance(app).decrytToString(sealed));
        assertEquals("cy@example.com", AccountManager2.currentAccount().email);
    }

    /**
     * Types the address and presses next; which field shows after that depends on what the server
     * knows of the address.
     */
    static void enterEmail(Activity activity, String email) throws Exception {
        CloudTest.type(activity, R.id.et_email, email);
        CloudTest.click(activity.findViewById(R.id.tv_login_next));
    }
}
