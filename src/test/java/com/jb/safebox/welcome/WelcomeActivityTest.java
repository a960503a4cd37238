package com.jb.safebox.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.pin.PinActivity;
import com.jb.safebox.pin.PinPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void pinScreenWithNoPinWelcomesAndKeepsDataLocal() throws Exception {
        PinPad.freshInstall();
        // It finishes in onCreate, after which Android starts and resumes it no further.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).create().get();
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pin.isFinishing());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        welcome.findViewById(R.id.local_data).performClick();
        PinPad.type(welcome, "908172");
        PinPad.type(welcome, "908172");
        assertTrue(AccountManager2.verifyPin("908172"));
        assertTrue(welcome.isFinishing());
        next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
