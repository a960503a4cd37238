package com.jb.safebox;

import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.crypto.CustomKeyChain;
import com.jb.safebox.settings.AutoLockScheduler;
import com.jb.utils.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric gives each test a new Application but keeps the app's static singletons of earlier
 * tests, which hold the earlier Application and its data. start() drops them and runs the
 * application's onCreate again, as a new process of the app would.
 */
public final class FreshProcess {

    private static final String[][] SINGLETONS = {
            {"com.jb.safebox.alarm.AlarmScheduler", "instance"},
            {"com.jb.safebox.db.AppDataManager", "instance"},
            {"com.jb.safebox.settings.SettingsPreferences", "instance"},
            {"com.jb.safebox.settings.AppSettings", "instance"},
            {"com.jb.safebox.crypto.CryptUtil", "sInstance"},
            {"com.jb.safebox.statistics.StatisticsManager", "instance"},
            {"com.jb.safebox.abtest.AbTestManager", "instance"},
            {"com.jb.utils.view.ViewLayerManager", "sInstance"},
            {"com.jb.safebox.account.AccountManager2", "pin"},
    };

    public static LauncherApplication start() throws Exception {
        for (String[] singleton : SINGLETONS) {
            field(Class.forName(singleton[0]), singleton[1]).set(null, null);
        }
        ((Map<?, ?>) field(PreferenceHelper.class, "instances").get(null)).clear();
        field(AccountManager2.class, "keyChain").set(null, new CustomKeyChain());
        AutoLockScheduler.setActive(true);
        LauncherApplication app = (LauncherApplication) RuntimeEnvironment.getApplication();
        app.onCreate();
        return app;
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
