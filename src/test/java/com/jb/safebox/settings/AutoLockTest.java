/*
 * Tests the auto-lock settings: returning to the launcher after the PIN timeout opens the PIN
 * screen, the clipboard is cleared after its own timeout, and a screen-off broadcast locks only
 * when that setting is on. unlockedWithPin starts a fresh process, sets a PIN and the unlocked
 * state, and stores the application in a field the other helpers read. leave pauses the launcher,
 * reports the process as cached, stops it, may broadcast screen-off, then advances the main
 * looper's clock before reporting foreground again. next drains the started activities and keeps
 * only a PIN-package intent, so the launcher's other starts do not disturb the checks.
 */
package com.jb.safebox.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.jb.safebox.FreshProcess;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.pin.PinActivity;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {

    /**
     * Set by unlockedWithPin, which each test must call before any other helper but next.
     */
    private LauncherApplication app;

    @Test
    public void leavingLocksAfterTheTimeoutAndClearsTheClipboard() throws Exception {
        unlockedWithPin("135790");
        // The leaves below, of 20 s and of 61 s, fall on either side of this value read as
        // milliseconds, which is 30 s.
        SettingsPreferences.getInstance().setPinTimeout(30000);
        ActivityController<LauncherActivity> main = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Opened right after the unlock, the launcher starts no PIN screen.
        assertNull(next(main.get()));
        clipboard().setPrimaryClip(ClipData.newPlainText("pwd", "secret"));

        // Back within the timeout: no PIN screen.
        leave(main, 20);
        // restart then resume replays the return to the app, the point where the launcher decides
        // whether to lock.
        main.restart().resume();
        assertNull(next(main.get()));

        // Back after it: the PIN screen, and the clipboard (60 s by default) was cleared.
        leave(main, 61);
        // The check comes before the restart, so the clearing ran on the clock while the app was
        // away; cleared means replaced by two spaces, not emptied.
        assertEquals("  ", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        main.restart().resume();
        Intent pin = next(main.get());
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());

        // The right PIN on the PIN screen unlocks the same flag the main screen reads.
        PinActivity pinScreen = Robolectric.buildActivity(PinActivity.class, pin).setup().get();
        // Digits go straight to onDigit, without the keypad grid or looper idling that PinPad.type
        // uses.
        for (char digit : "135790".toCharArray()) {
            pinScreen.onDigit(String.valueOf(digit));
        }
        // A correct PIN turns the shared lock flag off, and the launcher reads that same flag on
        // its next resume.
        assertFalse(PrivacyTimer.isLockAllowed());
        main.pause().resume();
        assertNull(next(main.get()));

        // The side menu's lock posts the event that the main screen locks on.
        main.get().findViewById(R.id.lock).performClick();
        // One second of looper time lets the posted lock event reach the launcher.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(PrivacyTimer.isLockAllowed());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void screenOffAndClipboardFollowTheirSettings() throws Exception {
        unlockedWithPin("246810");
        // Read as milliseconds this is 10 minutes, so the 300 s leave below stays under the
        // timeout, and only the screen-off setting can lock.
        SettingsPreferences.getInstance().setPinTimeout(600000);
        SettingsPreferences.getInstance().setPinLockScreenOff(false);
        // With -1 the clipboard keeps its text through the 300 s leave, well past the 60 s default
        // that cleared it in the other test.
        SettingsPreferences.getInstance().setClipTimeout(-1);
        ActivityController<LauncherActivity> main = Robolectric.buildActivity(LauncherActivity.class).setup();
        clipboard().setPrimaryClip(ClipData.newPlainText("pwd", "secret"));

        leave(main, 300, true);
        main.restart().resume();
        assertNull(next(main.get()));
        assertEquals("secret", clipboard().getPrimaryClip().getItemAt(0).getText().toString());

        SettingsPreferences.getInstance().setPinLockScreenOff(true);
        // With the screen-off setting back on, a one-second leave with the screen off is enough to
        // lock.
        leave(main, 1, true);
        main.restart().resume();
        assertEquals(PinActivity.class.getName(), next(main.get()).getComponent().getClassName());
    }

    /** A PIN set on first run, and the PIN screen passed, as the app leaves them. */
    private void unlockedWithPin(String pin) throws Exception {
        app = FreshProcess.start();
        AccountManager2.updatePin(pin);
        // The lock flag off and the process in the foreground match the state after the PIN screen
        // has been passed.
        PrivacyTimer.setLockAllowed(false);
        foreground(true);
    }

    /** The user leaves the app, and the given seconds pass. */
    private void leave(ActivityController<LauncherActivity> main, int seconds) {
        leave(main, seconds, false);
    }

    /** The same with the screen turned off. */
    private void leave(ActivityController<LauncherActivity> main, int seconds, boolean screenOff) {
        // The process is reported in the background before stop, so anything the launcher checks
        // while stopping sees the app as left.
        main.pause();
        foreground(false);
        main.stop();
        if (screenOff) {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        }
        // Advances the looper's clock by the whole leave and runs every task that falls due in it,
        // such as the lock and clipboard timers.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // Back in the foreground before the caller restarts the launcher, as a returning user
        // would be.
        foreground(true);
    }

    private void foreground(boolean foreground) {
        // The whole running-process list is replaced by this one entry for the app's package.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** The next activity the screen started, leaving out any but the PIN screens. */
    private static Intent next(Activity activity) {
        // Each call drains the started-activity queue up to the first PIN-package intent,
        // discarding the others for good, and returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith("com.jb.safebox.pin.")) {
                return intent;
            }
        }
        return null;
    }
}
