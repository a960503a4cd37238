package com.jb.safebox.account.login;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.crypto.CustomKeyChain;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.db.DataEventListener;
import com.jb.safebox.welcome.WelcomeActivity;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServerStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginLayerTest {

    File s3;

    @Before
    public void newApp() throws Exception {
        s3 = CloudTest.start();
        newInstall();
    }

    @Test
    public void newUserRegistersFromWelcome() throws Exception {
        ActivityController<WelcomeActivity> welcome = CloudTest.launch(WelcomeActivity.class);
        Activity activity = welcome.get();
        click(activity.findViewById(R.id.ok));
        // skip swaps the login for the local PIN; back leaves the welcome screen as it was
        click(activity.findViewById(R.id.tv_skip));
        assertNull(activity.findViewById(R.id.tv_skip));
        assertNotNull(activity.findViewById(R.id.container));
        activity.onBackPressed();
        click(activity.findViewById(R.id.ok));

        type(activity, R.id.et_email, "ann.example.com");
        click(activity.findViewById(R.id.tv_login_next));
        assertToast(R.string.login_email_format_error);
        type(activity, R.id.et_email, "ann@example.com");
        click(activity.findViewById(R.id.tv_login_next));
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_password_repeat) != null);

        type(activity, R.id.et_password, "abc12");
        type(activity, R.id.et_password_repeat, "abc12");
        click(activity.findViewById(R.id.tv_login_complete));
        assertToast(R.string.login_password_length_error);
        type(activity, R.id.et_password, "abc123");
        type(activity, R.id.et_password_repeat, "abc124");
        click(activity.findViewById(R.id.tv_login_complete));
        assertToast(R.string.login_password_not_match);
        type(activity, R.id.et_password_repeat, "abc123");
        click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> activity.isFinishing());

        assertTrue(CloudTest.startedActivities().contains(LauncherActivity.class.getName()));
        assertEquals("ann@example.com", AccountManager2.currentAccount().email);
        assertTrue(AccountManager2.verifyCustomKey("abc123"));
        assertTrue(CloudTest.object(s3, AccountManager2.currentAccount().identityId + "/config/secret").isFile());
    }

    @Test
    public void keyBackedUpOnRegisterIsRestoredOnNewInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<WelcomeActivity> first = CloudTest.launch(WelcomeActivity.class);
        click(first.get().findViewById(R.id.ok));
        enterEmail(first.get(), "bob@example.com");
        CloudTest.waitFor(() -> first.get().findViewById(R.id.et_password_repeat) != null);
        type(first.get(), R.id.et_password, "pass123");
        type(first.get(), R.id.et_password_repeat, "pass123");
        click(first.get().findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> first.get().isFinishing());
        String sealed = CryptUtil.getInstance(app).encryptToString("a note");
        first.pause().stop().destroy();

        newInstall();
        Activity activity = CloudTest.launch(WelcomeActivity.class).get();
        click(activity.findViewById(R.id.ok));
        enterEmail(activity, "bob@example.com");
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_password) != null);
        type(activity, R.id.et_password, "pass124");
        click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> app.getString(R.string.login_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_password, "pass123");
        click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> activity.isFinishing());
        assertEquals("a note", CryptUtil.getInstance(app).decrytToString(sealed));
        assertTrue(AccountManager2.verifyCustomKey("pass123"));
    }

    @Test
    public void accountFromBeforePasswordsLogsInWithMailedCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // made by an earlier version: registered with a mailed code, key backed up under its
        // password, no password on the app server
        AccountManager2.createAccount("cy@example.com");
        CloudTest.waitFor(() -> AccountServerStandIn.lastCode("cy@example.com") != null);
        AccountManager2.saveAccountKeys("cy@example.com", AccountServerStandIn.lastCode("cy@example.com"));
        CloudTest.waitFor(() -> AccountManager2.currentAccount() != null);
        final boolean[] uploaded = new boolean[1];
        AccountManager2.uploadKeys("old123", (ok, key) -> uploaded[0] = ok);
        CloudTest.waitFor(() -> uploaded[0]);
        AccountManager2.updateCustomKey("old123");
        String sealed = CryptUtil.getInstance(app).encryptToString("a note");

        newInstall();
        Activity activity = CloudTest.launch(WelcomeActivity.class).get();
        click(activity.findViewById(R.id.ok));
        enterEmail(activity, "cy@example.com");
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_verify_code).getVisibility() == View.VISIBLE);
        String firstCode = AccountServerStandIn.lastCode("cy@example.com");
        type(activity, R.id.et_verify_code, firstCode.equals("000000") ? "000001" : "000000");
        click(activity.findViewById(R.id.tv_login_next));
        CloudTest.waitFor(() -> app.getString(R.string.login_verifycation_code_error).equals(ShadowToast.getTextOfLatestToast()));
        // a new code may be asked for after 60 s
        TextView resend = activity.findViewById(R.id.tv_resend);
        assertFalse(resend.isEnabled());
        CloudTest.advance(61000);
        assertTrue(resend.isEnabled());
        click(resend);
        CloudTest.waitFor(() -> !firstCode.equals(AccountServerStandIn.lastCode("cy@example.com")));
        type(activity, R.id.et_verify_code, AccountServerStandIn.lastCode("cy@example.com"));
        click(activity.findViewById(R.id.tv_login_next));
        CloudTest.waitFor(() -> activity.findViewById(R.id.et_password) != null);

        type(activity, R.id.et_password, "old124");
        click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> app.getString(R.string.login_wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.et_password, "old123");
        click(activity.findViewById(R.id.tv_login_complete));
        CloudTest.waitFor(() -> activity.isFinishing());
        assertEquals("a note", CryptUtil.getInstance(app).decrytToString(sealed));
        assertEquals("cy@example.com", AccountManager2.currentAccount().email);
    }

    static void enterEmail(Activity activity, String email) throws Exception {
        type(activity, R.id.et_email, email);
        click(activity.findViewById(R.id.tv_login_next));
    }

    /**
     * The app as a new install finds it: no settings, keys, accounts or files, a new process (no
     * key chain, no crypto, no stores, no services); the servers keep what they have.
     */
    static void newInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudTest.stopServices();
        Field helpers = PreferenceHelper.class.getDeclaredField("instances");
        helpers.setAccessible(true);
        for (Object helper : ((Map<?, ?>) helpers.get(null)).values()) {
            ((PreferenceHelper) helper).getPreferences().edit().clear().commit();
        }
        app.deleteDatabase("go_safe_box");
        deleteAll(new File(NetworkUtils.ROOT_DIR));
        set(EventBus.class, "defaultInstance", null);
        set(AppDataManager.class, "instance", null);
        set(CryptUtil.class, "sInstance", null);
        set(AccountManager2.class, "keyChain", new CustomKeyChain());
        set(AccountManager2.class, "pin", null);
        AppDataManager.getInstance().init(app, new DataEventListener());
    }

    static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(View view) throws InterruptedException {
        // a tap comes a while after the one before (the email step ignores taps within 600 ms)
        Thread.sleep(600);
        CloudTest.advance(600);
        view.performClick();
        CloudTest.runPending();
    }

    static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }
}
