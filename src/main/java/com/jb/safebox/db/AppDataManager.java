/*
 * Holds one database helper and four data stores and moves them through a one-way lifecycle. init
 * builds the helper and the stores around a shared DataObserver. start hands this object to
 * BaseDatabaseHelper.execute. run then loads each store in a fixed order, marks the manager ready
 * and notifies the observer. init and start return early when they are called out of order or
 * repeated, and all getters return null before init.
 */
package com.jb.safebox.db;

import android.content.Context;

import com.jb.safebox.account.db.AccountStore;
import com.jb.safebox.main.imagemanager.db.ImageDataManager;
import com.jb.safebox.main.password.db.SiteIconStore;
import com.jb.safebox.main.password.db.UrlAccountStore;
import com.jb.safebox.settings.SettingsPreferences;
import com.jb.utils.db.BaseDatabaseHelper;
import com.jb.utils.db.DataObserver;

/**
 * Owns the database helper and the data stores, and loads them in the background.
 */
public class AppDataManager implements Runnable {
    /**
     * Lifecycle values kept in state. They only move forward: init sets INITED, start sets STARTED
     * and the end of run sets READY.
     */
    private interface STATE {
        public static final int INIT = 0;
        public static final int INITED = 1;
        public static final int STARTED = 2;
        public static final int READY = 3;
    }

    private SafeBoxDbHelper dbHelper;

    private DataObserver callback;

    private AccountStore accountManager;
    private ImageDataManager imageFolderManager;
    private UrlAccountStore passwordManager;
    private SiteIconStore passwordListManager;

    private int state = STATE.INIT;

    private static AppDataManager instance;

    /**
     * Synchronized so that two threads which both see a null instance in getInstance still
     * construct only one manager.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
    }

    public static AppDataManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Only the first call made in INIT takes effect; later calls are ignored even if they pass a
     * different context or callback.
     */
    public void init(Context context, DataObserver callback) {
        if (state != STATE.INIT) {
            return;
        }
        state = STATE.INITED;
        this.callback = callback;
        dbHelper = new SafeBoxDbHelper(context);
        accountManager = new AccountStore(dbHelper,
                callback);
        passwordManager = new UrlAccountStore(
                dbHelper, callback);
        imageFolderManager = new ImageDataManager(
                dbHelper, callback);
        passwordListManager = new SiteIconStore(dbHelper,
                callback);
    }

    /**
     * Does nothing unless init ran first. Loading goes through BaseDatabaseHelper.execute,
     * so the stores fill after this returns.
     */
    public void start() {
        if (state != STATE.INITED) {
            return;
        }
        state = STATE.STARTED;
        BaseDatabaseHelper.execute(this);
    }

    @Override
    public void run() {
        SettingsPreferences.getInstance();
        accountManager.load();
        passwordManager.load();
        imageFolderManager.load();
        passwordListManager.load();

        // Set only after all four loads return, so isReady becoming true means every store has
        // loaded; if a load throws, the state stays STARTED and onDataLoaded is not called.
        state = STATE.READY;

        if (callback != null) {
            callback.onDataLoaded();
        }
    }

    public boolean isReady() {
        return state == STATE.READY;
    }

    public AccountStore getAccountManager() {
        return accountManager;
    }

    public UrlAccountStore getPasswordManager() {
        return passwordManager;
    }

    public ImageDataManager getImageFolderManager() {
        return imageFolderManager;
    }

    public SiteIconStore getPasswordListManager() {
        return passwordListManager;
    }
}
