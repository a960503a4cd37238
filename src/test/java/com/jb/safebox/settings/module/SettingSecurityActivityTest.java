/*
 * Checks the security settings screen's choices. The auto-lock delay and the lock-on-screen-off
 * box decide when leaving the app leads to the PIN screen, the clipboard delay decides when copied
 * text is wiped, and the reset and manage PIN rows swap with a login. The helpers act for the user
 * and the system: pick opens a row's choice dialog and taps a radio button, leave marks the
 * process as cached and stops the screen, and screenOnResume brings the screen back and reports
 * which activity it started. The main looper's clock is moved by hand, so each delay is passed at
 * a chosen point.
 */
package com.jb.safebox.settings.module;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jb.safebox.R;
import com.jb.safebox.pin.PinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingSecurityActivityTest {

    private static String summary(SettingSecurityActivity activity, int row) {
        // Reads the summary view inside a settings row; each row passed in must hold a view with
        // the id summary.
        return ((TextView) activity.findViewById(row).findViewById(R.id.summary)).getText().toString();
    }

    private static void pick(int row, SettingSecurityActivity activity, int choice) {
        activity.findViewById(row).performClick();
        // The latest dialog is the one the row click just opened; choice is a radio button's index
        // in display order.
        RadioGroup group = (RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.radio_group);
        group.getChildAt(choice).performClick();
        // Lets 300 ms of main-looper time pass, so the choice and any delayed work it posts are
        // applied before the caller reads the summary.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The app leaves the foreground: the process is no longer in front and the screen stops. */
    private static void leave(ActivityController<SettingSecurityActivity> controller) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Registers a single process with the app's package name at IMPORTANCE_CACHED, so code
        // that asks ActivityManager for its processes sees the app as out of the foreground.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(info));
        // Pause then stop is the order Android uses when a screen leaves the foreground.
        controller.pause().stop();
    }

    /** Opens the auto-lock dialog again and flips its "lock on screen off" box. */
    private static void toggleLockOnScreenOff(SettingSecurityActivity activity) {
        activity.findViewById(R.id.setting_auto_lock).performClick();
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.lock_screen_off)).performClick();
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String screenOnResume(ActivityController<SettingSecurityActivity> controller) {
        // Restart and resume bring the stopped screen back. The next started intent is read once,
        // and null means no lock screen was opened.
        controller.restart().resume();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void autoLockDialogSetsWhenTheAppLocks() {
        SettingsTestSupport.unlock("123456");
        ActivityController<SettingSecurityActivity> controller =
                Robolectric.buildActivity(SettingSecurityActivity.class).setup();
        SettingSecurityActivity activity = controller.get();

        // Index 1 in the auto-lock list is the 30-second choice, as the summary check confirms.
        pick(R.id.setting_auto_lock, activity, 1);
        assertEquals("After 30 seconds", summary(activity, R.id.setting_auto_lock));
        // After this flip the box is cleared, as the next step expects.
        toggleLockOnScreenOff(activity);

        // Screen off with "lock on screen off" cleared: still unlocked; the lock comes 30 s after
        // leaving the app.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        leave(controller);
        // 29 s after leaving is under the 30-second delay, so coming back opens nothing.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(screenOnResume(controller));
        leave(controller);
        // 31 s after this leave is past the 30-second delay, so coming back opens the PIN screen.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals(PinActivity.class.getName(), screenOnResume(controller));

        // Unlocked again, with the box set: screen off locks at once.
        SettingsTestSupport.unlock("123456");
        // A newly built screen after the PIN is set again, so the box is flipped on a fresh
        // screen.
        controller = Robolectric.buildActivity(SettingSecurityActivity.class).setup();
        toggleLockOnScreenOff(controller.get());
        leave(controller);
        // Here the screen-off comes after leaving and no delay is waited out, yet the PIN screen
        // opens: with the box set, screen-off itself locks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(PinActivity.class.getName(), screenOnResume(controller));
    }

    @Test
    public void clipboardNeverIsNeverCleared() {
        SettingsTestSupport.unlock("123456");
        ActivityController<SettingSecurityActivity> controller =
                Robolectric.buildActivity(SettingSecurityActivity.class).setup();
        SettingSecurityActivity activity = controller.get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // Index 4 is the Never choice.
        pick(R.id.setting_auto_clean_copy, activity, 4);
        assertEquals("Never", summary(activity, R.id.setting_auto_clean_copy));
        clipboard.setText("copied password");
        leave(controller);
        // An hour after leaving, the copied text is still there.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        assertEquals("copied password", clipboard.getText().toString());

        // Brought back to the front so that its rows can be clicked again.
        controller.restart().resume();
        // Index 0 is the 30-second choice for the clipboard.
        pick(R.id.setting_auto_clean_copy, activity, 0);
        assertEquals("After 30 seconds", summary(activity, R.id.setting_auto_clean_copy));
        leave(controller);
        // At 29 s the text is still kept. 2 s more (31 s in all) passes the delay, and the
        // clipboard then holds two spaces instead of the text.
        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        assertEquals("copied password", clipboard.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("  ", clipboard.getText().toString());
    }

    @Test
    public void resetPinWithoutAccountPinManagementWithOne() {
        SettingsTestSupport.unlock("123456");
        SettingSecurityActivity security = Robolectric.buildActivity(SettingSecurityActivity.class).setup().get();
        // Without a login, the manage row is hidden and the reset row leads to the forgotten-PIN
        // screen.
        assertEquals(View.GONE, security.findViewById(R.id.setting_pin_manage).getVisibility());
        security.findViewById(R.id.setting_reset_pin).performClick();
        assertEquals(SettingForgetPinActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());

        // The login reaches the screen that is already open, with no rebuild: the reset row hides
        // and the manage row opens PIN management.
        SettingsTestSupport.login("user@mail.example", "custom-key");
        assertEquals(View.GONE, security.findViewById(R.id.setting_reset_pin).getVisibility());
        security.findViewById(R.id.setting_pin_manage).performClick();
        assertEquals(SettingPinManageActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
    }

}
