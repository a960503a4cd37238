package com.jb.safebox.vip;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.BillingServiceStandIn;
import com.android.vending.billing.subscription.BillingHelper;
import com.android.vending.billing.subscription.SubscriptionChecker;
import com.jb.safebox.CloudTest;
import com.jb.safebox.LauncherActivity;
import com.jb.safebox.alarm.AlarmScheduler;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.db.DataEventListener;
import com.jb.utils.PreferenceHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import standin.SubscriptionStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the VIP tests: the app as a new process has it (the host runs every test in one process, so
 * the app's singletons that earlier tests left are dropped and set up as the application does), Play billing bound to its stand-in
 * (unpaid), and the account, app and subscription servers' stand-ins.
 */
public final class VipRig {

    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    private VipRig() {
    }

    public static BillingServiceStandIn start() throws Exception {
        // The last test's requests are answered by the singletons that sent them, not the new ones.
        CloudTest.settle();
        for (Class<?> c : new Class<?>[] {AlarmScheduler.class, AppDataManager.class, BillingHelper.class,
                SubscriptionChecker.class, VipManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field prefs = PreferenceHelper.class.getDeclaredField("instances");
        prefs.setAccessible(true);
        ((Map<?, ?>) prefs.get(null)).clear();
        Application app = RuntimeEnvironment.getApplication();
        AppDataManager.getInstance().init(app, new DataEventListener());
        AlarmScheduler.getInstance(app).start();

        BillingServiceStandIn play = new BillingServiceStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingService.BIND_ACTION).setPackage(BillingService.PLAY_PACKAGE),
                new ComponentName(BillingService.PLAY_PACKAGE, "InAppBillingService"), play);
        CloudTest.start();
        StandInServer.start(new SubscriptionStandIn(play));
        return play;
    }

    /** The main screen as the launcher starts it, once the billing service is bound. */
    public static ActivityController<LauncherActivity> launcher() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        OPENED.add(launcher);
        ShadowLooper.idleMainLooper();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return launcher;
    }

    /** A screen started with the intent (null: none), as Android starts it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens opened, so that none of them hears later tests' events. */
    public static void close() {
        for (ActivityController<?> controller : OPENED) {
            controller.destroy();
        }
        OPENED.clear();
    }
}
