package com.jb.safebox.account.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginLayerTest {

    @Test
    public void newUserRegistersFromWelcome() throws Exception {
        File s3 = CloudTest.start();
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

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(View view) throws InterruptedException {
        // a tap comes a while after the one before (the email step ignores taps within 600 ms)
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        CloudTest.runPending();
    }

    static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }
}
