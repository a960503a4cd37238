package com.jb.safebox;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;

import com.jb.safebox.account.AccountApi;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.crypto.CustomKeyChain;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.db.DataEventListener;
import com.jb.safebox.main.imagemanager.CloudImageManager;
import com.jb.safebox.main.imagemanager.ImageTaskQueue;
import com.jb.safebox.settings.PrivacyTimer;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.http.HttpCallback;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AccountServerStandIn;
import standin.AppServerStandIn;
import standin.KeyExchangeStandIn;
import standin.S3StandIn;
import standin.StandInServer;
import standin.StsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * For the tests of the account and the cloud: starts the account, app, key, STS and S3 stand-ins
 * (S3 over a new folder), and runs the app as Android would while a test waits: the main looper,
 * and the services the app starts and stops (one instance per service, as Android keeps it).
 */
public final class CloudTest {

    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();

    private CloudTest() {
    }

    /** Starts the stand-ins and a new install of the app; returns the S3 stand-in's folder. */
    public static File start() throws Exception {
        services.clear();
        ShadowChoreographer.setPaused(false);
        File folder = Files.createTempDirectory("standin-s3").toFile();
        StandInServer.start(new AccountServerStandIn(), new AppServerStandIn(), new KeyExchangeStandIn(),
                new StsStandIn(), new S3StandIn(folder));
        newInstall();
        return folder;
    }

    /**
     * Starts the activity and shows it; from then on frames are drawn only as the clock moves,
     * and the clock moves only as a test moves it (waitFor: with the real time it waits). A
     * running animation, e.g. of the loading dialog, would otherwise push the clock on frame by
     * frame, past the app's timeouts.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activity) {
        ShadowChoreographer.setPaused(false);
        ActivityController<T> controller = Robolectric.buildActivity(activity).setup();
        ShadowChoreographer.setPaused(true);
        return controller;
    }

    /** Lets the time pass on the main looper's clock, a frame at a time, running what falls due. */
    public static void advance(long millis) {
        for (long step = 16; millis > 0; millis -= step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, millis)));
        }
    }

    /** Ends the services the app runs, as the end of its process does. */
    public static void stopServices() {
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
    }

    /** The main screen, after the PIN 123456 was set and entered. */
    public static ActivityController<LauncherActivity> unlockedLauncher() {
        AccountManager2.updatePin("123456");
        PrivacyTimer.setLockAllowed(false);
        return launch(LauncherActivity.class);
    }

    /** Runs the app until done answers true; fails after some 20 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            runPending();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Runs what is due on the main looper, without moving its clock, until the condition holds;
     * fails after some 10 s.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Runs what is due on the main looper until the app's requests (HttpUtils threads, alive from
     * their start) are all answered, including those that the answers send. A request's thread
     * posts its answer before it ends, so the looper is checked after the threads.
     */
    public static void settle() throws Exception {
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "HttpUtils".equals(thread.getName()))
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Lets 20 ms pass on the main looper's clock, running what falls due, and delivers started
     * and stopped services.
     */
    public static void runPending() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        for (Intent stop; (stop = shadow.getNextStoppedService()) != null; ) {
            if (stop.getComponent() == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.remove(stop.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // no service of the app answers it
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            controller.get().onStartCommand(intent, 0, services.size());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gets an access token for the address from the account server and makes it the app's
     * signed-in account, as a login leaves it before the storage identity is fetched.
     */
    public static AccountEntity signIn(final String email) throws Exception {
        final AccountEntity account = new AccountEntity();
        AccountApi.registerAccountV2(email, new HttpCallback() {
            public void onSuccess(String result) {
                try {
                    account.fromTokenJson(new JSONObject(result).getJSONObject("data"));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            public void onFailure(int status, int reason, String description) {
                throw new IllegalStateException(description);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return account.accessToken != null;
            }
        });
        account.email = email;
        // A login leaves the data key in use, as the key chain holds it.
        Field keys = AccountManager2.class.getDeclaredField("keyChain");
        keys.setAccessible(true);
        ((CustomKeyChain) keys.get(null)).ensureCipherKey();
        CryptUtil.getInstance(RuntimeEnvironment.getApplication()).init((CustomKeyChain) keys.get(null));
        AppDataManager.getInstance().getAccountManager().setCurrentAccount(account);
        return account;
    }

    /**
     * The class names of the app's activities started since the last call (the system's
     * permission dialog, which has no component here, is left out).
     */
    public static List<String> startedActivities() {
        List<String> names = new ArrayList<String>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                names.add(intent.getComponent().getClassName());
            }
        }
        return names;
    }

    /** The stand-in's stored object under the key, e.g. identityId + "/config/secret". */
    public static File object(File folder, String key) {
        return S3StandIn.file(folder, key);
    }

    /**
     * The app as a new install finds it: no settings, keys, accounts or files, a new process (no
     * key chain, no crypto, no stores, no services); the servers keep what they have.
     */
    public static void newInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Requests still out (a login's storage profile) are answered in the process that sent
        // them, not in the new one.
        settle();
        Class.forName(ImageTaskQueue.class.getName()); // its tracker listens on the old bus
        stopServices();
        Field field = PreferenceHelper.class.getDeclaredField("instances");
        field.setAccessible(true);
        Map<?, ?> helpers = (Map<?, ?>) field.get(null);
        for (Object helper : helpers.values()) {
            ((PreferenceHelper) helper).getPreferences().edit().clear().commit();
        }
        helpers.clear();
        app.deleteDatabase("go_safe_box");
        deleteAll(new File(NetworkUtils.ROOT_DIR));
        set(EventBus.class, "defaultInstance", null);
        set(AppDataManager.class, "instance", null);
        set(CryptUtil.class, "sInstance", null);
        set(AccountManager2.class, "keyChain", new CustomKeyChain());
        set(AccountManager2.class, "pin", null);
        AppDataManager.getInstance().init(app, new DataEventListener());
        set(ImageTaskQueue.class, "folderStateTracker", new CloudImageManager());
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

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(View view) throws InterruptedException {
        // a tap comes a while after the one before (the email step ignores taps within 600 ms)
        Thread.sleep(600);
        advance(600);
        view.performClick();
        runPending();
    }

    /**
     * Registers a new account through the login layer shown in the activity: the e-mail, then
     * the password twice; waits until the account is selected.
     */
    public static void register(Activity activity, String email, String password) throws Exception {
        type(activity, R.id.et_email, email);
        click(activity.findViewById(R.id.tv_login_next));
        waitFor(() -> activity.findViewById(R.id.et_password_repeat) != null);
        type(activity, R.id.et_password, password);
        type(activity, R.id.et_password_repeat, password);
        click(activity.findViewById(R.id.tv_login_complete));
        waitFor(() -> AccountManager2.currentAccount() != null && AccountManager2.verifyCustomKey(password));
    }

    public static void awaitToast(int text) throws Exception {
        waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }
}
