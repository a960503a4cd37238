/*
 * Tests the PIN lock screen and what the launcher does once it is passed. startLocked builds the
 * launcher, expects its first started activity to be PinActivity, and builds that screen from the
 * same intent. PinPad.laterStart resets AccountManager2's static key chain and PIN and turns the
 * lock on. Each test calls it before setting up secrets, so state left by another test is dropped,
 * and again afterwards, so the launcher meets a locked later start. The tests cover a wrong and a
 * right PIN, the VIP guide shown after unlock, and the custom-key route to a new PIN that still
 * decrypts data sealed before.
 */
package com.jb.safebox.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.settings.module.SettingVipActivityForUserC;
import com.jb.safebox.vip.VipManager;
import com.jb.utils.view.ViewLayerManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    /** A later start of the app shows the PIN screen; returns it. */
    static PinActivity startLocked() {
        // setup runs the launcher through create, start and resume; with the lock on, its next
        // started activity must be the PIN screen.
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PinActivity.class.getName(), next.getComponent().getClassName());
        // Built from the launcher's own intent, the PIN screen gets whatever extras the launcher
        // put on it.
        return Robolectric.buildActivity(PinActivity.class, next).setup().get();
    }

    @Test
    public void wrongPinRefusedRightPinUnlocks() throws Exception {
        PinPad.laterStart();
        // The PIN is set between two resets, so the second reset drops the PIN held in memory
        // while the stored one stays to be checked against.
        AccountManager2.updatePin("135790");
        PinPad.laterStart();
        PinActivity pin = startLocked();

        // A wrong full entry must only toast: AccountManager2 still holds no credentials and no
        // activity is started.
        PinPad.type(pin, "135791");
        assertEquals(pin.getString(R.string.pin_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager2.hasCredentials());
        assertTrue(CloudTest.startedActivities().isEmpty());

        PinPad.type(pin, "135790");
        // Two more seconds of looper time are run before the started launcher is looked for, so
        // work the PIN screen posts with a delay has run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pin.isFinishing());
        // The controller is kept so the unlock intent can be delivered again with newIntent below.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, next).setup();
        LauncherActivity main = controller.get();
        assertTrue(CloudTest.startedActivities().isEmpty());

        // Unlocked, one who is no VIP meets the VIP guide: cancel closes it, support opens the VIP page.
        assertTrue(ViewLayerManager.getInstance().isVisible(R.id.layer_vip_guide));
        main.findViewById(R.id.vip_guide_cancel).performClick();
        ShadowLooper.idleMainLooper();
        // After cancel and a looper pass the guide layer is removed, not just hidden, since
        // findView returns null.
        assertNull(ViewLayerManager.getInstance().findView(R.id.layer_vip_guide));
        // Redelivering the unlock intent brings the guide back, so its other button can be tested.
        controller.newIntent(next);
        main.findViewById(R.id.vip_guide_support).performClick();
        assertEquals(SettingVipActivityForUserC.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper();
        // A VIP is offered nothing.
        VipManager.getInstance(main).setVipState(1);
        controller.newIntent(next);
        assertNull(ViewLayerManager.getInstance().findView(R.id.layer_vip_guide));
    }

    @Test
    public void customKeyOnPinScreenUnlocksTheSameData() throws Exception {
        PinPad.laterStart();
        AccountManager2.updatePin("135790");
        AccountManager2.updateCustomKey("my custom key");
        // Sealed with the key chain in effect before the restart, so the decrypt at the end shows
        // the data key survives a PIN change made through the custom key.
        String sealed = CryptUtil.getInstance(LauncherApplication.getInstance()).encryptToString("card 4242");
        PinPad.laterStart();
        PinActivity pin = startLocked();

        // With a custom key stored, the PIN screen shows the tips view, whose click opens the key
        // entry.
        View tips = pin.findViewById(R.id.pin_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        EditText key = (EditText) pin.findViewById(R.id.login_private_key);
        key.setText("not my key");
        pin.findViewById(R.id.ok).performClick();
        // A wrong key only toasts, and the screen stays open for another try.
        assertEquals(pin.getString(R.string.login_wrong_password), ShadowToast.getTextOfLatestToast());
        key.setText("my custom key");
        pin.findViewById(R.id.ok).performClick();
        // The right key finishes the PIN screen, and its next started activity is the screen for
        // setting a new PIN.
        assertTrue(pin.isFinishing());

        // The key lets the user set a new PIN, which opens the app and its data.
        PinReInputActivity setPin = Robolectric.buildActivity(PinReInputActivity.class,
                shadowOf(pin).getNextStartedActivity()).setup().get();
        // The new PIN is entered once and then again to confirm it, after which the launcher is
        // started.
        PinPad.type(setPin, "112233");
        PinPad.type(setPin, "112233");
        Intent next = shadowOf(setPin).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AccountManager2.verifyPin("112233"));
        // The old ciphertext still decrypts under the new PIN, so changing the PIN keeps the data
        // key.
        assertEquals("card 4242", CryptUtil.getInstance(LauncherApplication.getInstance()).decrytToString(sealed));
        LauncherActivity main = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        assertTrue(CloudTest.startedActivities().isEmpty());
    }
}
