/*
 * Runs the whole app under Robolectric against local servers and reports the screen it settles on.
 * start() binds an unpaid billing service and starts the servers. It then launches
 * LauncherActivity and hands it to follow(), which builds each started service and activity in
 * turn for up to 20 rounds and returns the top activity. draw() lays out and renders that
 * activity's window into a PNG, and texts() walks its view tree collecting visible texts for the
 * printout.
 */
package com.jb.safebox;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import standin.AccountServerStandIn;
import standin.AdMappingStandIn;
import standin.AppServerStandIn;
import standin.CrashReportStandIn;
import standin.FileServer;
import standin.KeyExchangeStandIn;
import standin.S3StandIn;
import standin.OfferWallStandIn;
import standin.StandInServer;
import standin.StatisticsServer;
import standin.StsStandIn;
import standin.SubscriptionStandIn;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.BillingServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host: launches LauncherActivity as the launcher would,
 * follows each activity and service that the app starts as Android would, draws the screen that
 * shows into target/screen.png and prints the texts on it. Not a test of a job.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** Servers the app talks to are looked for on this machine only. */
    static final String SERVER = System.getProperty("safebox.server", "http://127.0.0.1:1");

    @Test
    public void start() throws Exception {
        // Written back, default included, so code that reads the property sees the same local
        // address.
        System.setProperty("safebox.server", SERVER);
        // Play billing as the app binds it: unpaid (nothing owned, every purchase flow cancelled).
        BillingServiceStandIn play = new BillingServiceStandIn();
        // Any bind with this action and package gets the in-memory billing service, so billing
        // works without the Play app.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingService.BIND_ACTION).setPackage(BillingService.PLAY_PACKAGE),
                new ComponentName(BillingService.PLAY_PACKAGE, "InAppBillingService"), play);
        // All servers are up before the launch, so the app's first requests find them.
        StandInServer.start(new CrashReportStandIn(), new AdMappingStandIn(), new AccountServerStandIn(),
                new AppServerStandIn(), new KeyExchangeStandIn(), new StsStandIn(), new S3StandIn(new File("target/standin-s3")),
                new SubscriptionStandIn(play), new StatisticsServer(), new FileServer(), new OfferWallStandIn());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LauncherActivity.class.getName());
        Activity top = follow(Robolectric.buildActivity(LauncherActivity.class, launch).setup().get());
        File out = new File("target/screen.png");
        draw(top, out);
        System.out.println("Screen: " + top.getClass().getName() + " -> " + out.getPath());
        for (String text : texts(top.getWindow().getDecorView(), new ArrayList<String>())) {
            System.out.println("  " + text);
        }
    }

    /** Starts what the app asked Android to start, until nothing more is pending; returns the top activity. */
    static Activity follow(Activity top) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        // Each round idles the main looper first, so posted work can start more. Then it handles
        // one service, or failing that one activity. The 20-round cap ends the loop if the app
        // keeps starting things.
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            Intent service = shadow.getNextStartedService();
            if (service != null) {
                ComponentName component = service.getComponent();
                // An intent without a component cannot be mapped to a class, so it is skipped.
                if (component == null) {
                    // Play billing's bind is answered by the stand-in bound above.
                    if (!BillingService.BIND_ACTION.equals(service.getAction())) {
                        System.out.println("Not started, no service answers: " + service);
                    }
                    continue;
                }
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                // The round number is passed as the start id.
                Robolectric.buildService(cls, service).create().startCommand(0, round);
                continue;
            }
            // Activities started from the top activity are taken before those started through the
            // application context.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next == null) {
                next = shadow.getNextStartedActivity();
            }
            if (next == null) {
                return top;
            }
            // Resolved through the package manager, so an intent that no installed activity
            // answers gives null and is dropped.
            ComponentName component = next.resolveActivity(app.getPackageManager());
            if (component == null) {
                continue;
            }
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // The new activity becomes the top; the one before it is not paused or stopped.
            top = Robolectric.buildActivity(cls, next).setup().get();
        }
        return top;
    }

    static void draw(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out reports size 0, so 480x800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ if needed, so the stream can open the file.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    static List<String> texts(View view, List<String> into) {
        // A hidden or gone view ends the walk for its whole subtree, so texts inside it are never
        // listed.
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        // Depth-first, with a parent's text before its children's; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
        return into;
    }
}
