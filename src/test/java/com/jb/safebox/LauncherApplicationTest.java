/*
 * Checks what the application sets up at process start and what its version steps do. The first
 * test serves files from a local file server and restarts the app through FreshProcess. It then
 * checks the main-thread post, the image loader and the crash handler, then the two day-later
 * refresh alarms and the settings they fill, and finally screen-off locking. The second test puts
 * a stored version range in preferences before each restart, to check that a step runs only when
 * that range has moved.
 */
package com.jb.safebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.jb.safebox.settings.AutoLockScheduler;
import com.jb.utils.PreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sytadex.go.feedback.crash.CrashHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import standin.FileServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void processStartSetsUpHandlerLoaderCrashReportsRefreshAndScreenOff() throws Exception {
        StandInServer.start(new FileServer());
        // Read before the restart, so the alarms' trigger times can be compared with it to within
        // a minute.
        long now = System.currentTimeMillis();
        LauncherApplication app = FreshProcess.start();

        final boolean[] ran = {false};
        LauncherApplication.post(() -> ran[0] = true);
        ShadowLooper.idleMainLooper();
        assertTrue(ran[0]);
        assertTrue(ImageLoader.getInstance().isInited());
        // Polled rather than asserted, as the handler is in place only some time after start.
        CloudTest.until(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        // The site config is refreshed 24 hours on, by the alarms the application scheduled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Exactly two alarms must be scheduled.
        assertEquals(2, scheduled.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            // Each must fire one day (24 * 3600 * 1000 = 86,400,000 ms) after start, to within 60
            // s. Each is then fired at once.
            assertTrue(Math.abs(alarm.triggerAtTime - now - 24 * 3600 * 1000L) < 60000);
            alarms.fireAlarm(alarm);
        }
        ShadowLooper.idleMainLooper();
        PreferenceHelper setting = PreferenceHelper.getInstance("setting");
        // Both values are polled for, so the fired alarms may fill them off the main thread.
        CloudTest.until(() -> setting.getString("url_account_js") != null
                && setting.getString("url_account_json_new") != null);
        assertEquals(read("access.js"), setting.getString("url_account_js"));
        // The stored values must equal the served files byte for byte, decoded as UTF-8.
        assertEquals(read("20160630/url_icon.json"), setting.getString("url_account_json_new"));

        // Screen off locks at once (the setting is on by default).
        AutoLockScheduler.setActive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(AutoLockScheduler.isActive());
    }

    @Test
    public void versionStepsRunForTheBoundThatMoved() throws Exception {
        // Installed as version 16, now updated: that version's step marks the password guide finished.
        PreferenceHelper.getInstance("default_preference_file").putInt("version_range_start", 16);
        PreferenceHelper.getInstance("default_preference_file").putInt("version_range_end", 16);
        FreshProcess.start();
        // The default of 1 makes a missing value fail the check.
        assertEquals(2, PreferenceHelper.getInstance("default_preference_file").getInt("url_account_teach_finished", 1));
        // The same version again: no step runs.
        PreferenceHelper.getInstance("default_preference_file").putInt("url_account_teach_finished", 1);
        FreshProcess.start();
        assertEquals(1, PreferenceHelper.getInstance("default_preference_file").getInt("url_account_teach_finished", 1));
    }

    private static String read(String name) throws Exception {
        // The path is relative to the working directory, the one the file server serves from.
        return new String(Files.readAllBytes(new File("stubs/standin/files", name).toPath()), "UTF-8");
    }
}
