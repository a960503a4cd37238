/*
 * Test helper for the coin tests. start nulls the static instance field of each listed class so
 * the next getInstance builds a fresh one, then adds a package entry and the given Google accounts
 * to the shadow device and starts StandInServer with an OfferWallStandIn. login and earn drive
 * AccountManager and wait through CloudTest.waitFor, which fails after about 20 s. earn expects
 * login to have run, since it reads the account's balance.
 */
package com.evrotia.commerce.tokencoin;

import android.accounts.Account;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.evrotia.commerce.tokencoin.account.AccountInfo;
import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.util.StatisticsHelper;
import com.jb.safebox.CloudTest;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.OfferWallStandIn;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the coin tests: the offer wall's singletons as a new process has them, Google Play and the
 * given Google accounts on the device, and the offer-wall server's stand-in.
 */
public final class CoinRig {

    /**
     * Each row names a class and the static field holding its instance; a missing class or field
     * makes start throw.
     */
    private static final String[][] SINGLETONS = {
            {"com.evrotia.commerce.tokencoin.TokenCoinApi", "instance"},
            {"com.evrotia.commerce.tokencoin.TokenCoinManager", "instance"},
            {"com.evrotia.commerce.tokencoin.account.AccountManager", "instance"},
            {"com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager", "instance"},
            {"com.evrotia.commerce.tokencoin.integralwall.main.IntegralWallManager", "instance"},
            {"com.evrotia.commerce.tokencoin.manager.IntegralWallSettings", "instance"},
            {"com.evrotia.commerce.tokencoin.database.TokenCoinDatabaseHelper", "instance"},
            {"com.evrotia.commerce.tokencoin.util.PendingActionTable", "instance"},
            {"com.evrotia.commerce.tokencoin.util.AlarmHelper", "instance"},
            {"com.jb.ga0.commerce.util.observer.AppChangeObserver", "instance"},
            {"com.jb.ga0.commerce.util.observer.NetStateObserver", "instance"},
            {"com.jb.ga0.commerce.util.image.ImageLoader", "instance"},
    };

    private CoinRig() {
    }

    public static void start(String... googleAccounts) throws Exception {
        for (String[] singleton : SINGLETONS) {
            // Class.forName also runs the class's static initializers before the field is cleared.
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(play);
        // With no names given no Google account is added, which IntegralwallActivityTest uses to
        // reach the wall's error page.
        for (String name : googleAccounts) {
            shadowOf(android.accounts.AccountManager.get(app)).addAccount(new Account(name, "com.google"));
        }
        StandInServer.start(new OfferWallStandIn());
    }

    /** Logs in to the coin account of the device's only Google account, as the wall does. */
    public static void login() throws Exception {
        // The listener may run off the test thread, so the flag is atomic. onLoginFail does
        // nothing, so a failed login shows only as waitFor's timeout.
        AtomicBoolean loggedIn = new AtomicBoolean();
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).login(false, null, true,
                new AccountManager.LoginListener() {
                    public void onLoginSuccess(AccountInfo info) {
                        loggedIn.set(true);
                    }

                    public void onLoginFail() {
                    }
                });
        CloudTest.waitFor(loggedIn::get);
    }

    /** The coin account's app is opened (as the ad engine reports it), then the coins are synced. */
    public static void earn(String adId, String mapId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.getInstance(app);
        int before = accounts.getInfo().getIntegral();
        StatisticsHelper.uploadActivate(app, adId, mapId);
        // synced is 0 when no load is in flight (none yet, a failure, or no gain), -1 while one
        // runs, and 1 once the balance grew. Each waitFor round starts a load only from 0, so
        // loads never overlap. Example: with 500 before, a load returning 500 sets 0 and the next
        // round loads again, and one returning 800 sets 1 and ends the wait.
        AtomicInteger synced = new AtomicInteger();
        CloudTest.waitFor(() -> {
            if (synced.get() == 0) {
                synced.set(-1);
                accounts.loadCoinInfo(AccountManager.TokenCoinLoadControl.Always, new LoadCallback() {
                    public void onLoadSuccess() {
                        synced.set(accounts.getInfo().getIntegral() > before ? 1 : 0);
                    }

                    public void onLoadFail(int errorCode) {
                        synced.set(0);
                    }
                });
            }
            return synced.get() == 1;
        });
    }
}
