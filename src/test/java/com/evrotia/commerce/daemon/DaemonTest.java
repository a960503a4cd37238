/*
 * Robolectric tests of the process daemon: which strategy each API level and device model gets,
 * that the boot receiver is enabled and starts the daemon service, and that on level 23 the main
 * process starts the assist service again once a process holding its lock file dies. Tests change
 * the static SDK_INT and the cached strategy through setLevel, and the @After method puts the
 * level back and kills any helper process a test spawned.
 */
package com.evrotia.commerce.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evrotia.commerce.daemon.strategy.Api22Strategy;
import com.evrotia.commerce.daemon.strategy.Api23Strategy;
import com.evrotia.commerce.daemon.strategy.DefaultStrategy;
import com.evrotia.commerce.daemon.strategy.FallbackStrategy;
import com.jb.safebox.processdaemon.ProcessDaemonAssistReceiver;
import com.jb.safebox.processdaemon.ProcessDaemonAssistService;
import com.jb.safebox.processdaemon.ProcessDaemonManager;
import com.jb.safebox.processdaemon.ProcessDaemonService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DaemonTest {

    /**
     * JUnit builds a new instance for each test, so this reads the level before that test's
     * setLevel calls change it.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private Process nameHolder;
    private Process peer;

    @After
    public void restore() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // Either process is null when the test that ran never started it, and those are skipped.
        for (Process p : new Process[] {nameHolder, peer}) {
            if (p != null) {
                p.destroyForcibly();
            }
        }
    }

    @Test
    public void mainProcessWakesTheAssistSideAgainWhenItDies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);

        // The host's level (8.0 on): no service is started, only the boot receiver is enabled.
        ProcessDaemonManager.startDaemon(app);
        assertNull(shadow.getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompleteReceiver.class)));

        // Android 6.0, in the process named after the package (argv[0] is what Android sets).
        setLevel(23);
        // exec -a gives cat the package name as argv[0], and cat waits on a stdin that is never
        // written, so it lives until restore kills it. Its pid is given to ShadowProcess, so
        // Process.myPid() names a real process called after the package.
        nameHolder = new ProcessBuilder("bash", "-c", "exec -a " + app.getPackageName() + " cat").start();
        ShadowProcess.setPid((int) nameHolder.pid());
        ProcessDaemonManager.startDaemon(app);
        assertEquals(Api23Strategy.class, DaemonStrategy.StrategyFetcher.fetchStrategy().getClass());
        assertEquals(ProcessDaemonAssistService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
        assertEquals(ProcessDaemonAssistReceiver.class.getName(),
                shadow.getBroadcastIntents().get(shadow.getBroadcastIntents().size() - 1).getComponent().getClassName());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // The assist process holds its lock, then dies: its service is started again.
        File lock = new File(app.getDir("daemon", 0), ProcessDaemonAssistService.class.getName() + ".lock");
        // The lock must come from another OS process: a file lock belongs to the whole JVM, so a
        // second lock taken in this JVM would fail with an overlapping-lock error instead of being
        // seen as held. The child JVM runs LockHolder on the same class path.
        peer = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
                System.getProperty("java.class.path"), LockHolder.class.getName(), lock.getPath()).start();
        // readLine blocks until the child prints, so the lock is held before the test goes on.
        assertEquals("locked", new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine());
        Thread.sleep(2500);
        // The lock ends with the killed process, and waitFor makes sure it has exited before
        // polling starts.
        peer.destroyForcibly().waitFor();
        Intent restarted = null;
        // Polls up to 100 times at 100 ms, about 10 s of real time, for the next started service.
        for (int i = 0; i < 100 && restarted == null; i++) {
            Thread.sleep(100);
            restarted = shadow.getNextStartedService();
        }
        assertEquals(ProcessDaemonAssistService.class.getName(), restarted.getComponent().getClassName());
    }

    @Test
    public void appStartEnablesTheBootReceiverThatStartsTheDaemonAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is enabled before this test calls anything, so app start alone enabled it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootCompleteReceiver.class)));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast waits on the main looper, and idling it delivers the broadcast to the
        // receiver before the started service is read.
        ShadowLooper.idleMainLooper();
        assertEquals(ProcessDaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void strategyFollowsLevelAndModel() {
        // Levels 21 and 25 each give two strategies, so the model decides there; levels 22 and 23
        // are checked with one model only.
        assertEquals(FallbackStrategy.class, pick(21, "MX4 Pro"));
        assertEquals(DefaultStrategy.class, pick(21, "Nexus 5"));
        assertEquals(Api22Strategy.class, pick(22, "Nexus 5"));
        assertEquals(Api23Strategy.class, pick(23, "Nexus 5"));
        assertEquals(DefaultStrategy.class, pick(24, "MI 5"));
        assertEquals(DefaultStrategy.class, pick(25, "A31c"));
        assertEquals(FallbackStrategy.class, pick(25, "Pixel"));
    }

    private static Class<?> pick(int level, String model) {
        setLevel(level);
        ShadowBuild.setModel(model);
        return DaemonStrategy.StrategyFetcher.fetchStrategy().getClass();
    }

    /** Another device: a new level, and a strategy not yet picked in this process. */
    private static void setLevel(int level) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
        // fetchStrategy keeps its first pick in sStrategy, and without clearing it every later
        // call would return the strategy picked for the first level set.
        ReflectionHelpers.setStaticField(DaemonStrategy.StrategyFetcher.class, "sStrategy", null);
    }

    /** The other process: holds the lock on the file it is given until it is ended. */
    public static class LockHolder {
        public static void main(String[] args) throws Exception {
            // lock() blocks until the lock is granted, and "rw" creates the file if it is missing.
            new RandomAccessFile(args[0], "rw").getChannel().lock();
            System.out.println("locked");
            // Nothing is written to this process's stdin, so the read blocks and the lock stays
            // held until the parent kills it.
            System.in.read();
        }
    }
}
