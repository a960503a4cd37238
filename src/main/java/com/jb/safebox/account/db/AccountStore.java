package com.jb.safebox.account.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jb.safebox.account.AccountManager2;
import com.jb.utils.db.BaseDatabaseHelper;
import com.jb.utils.db.DataObserver;
import com.jb.utils.db.DbEntity;
import com.jb.utils.db.DbStore;

/**
 * Keeps the selected account (one row of the "account" table) and, while a login runs, the
 * account being logged in, which is not stored until the login succeeds. Selecting an account
 * sends event -3 to the observer.
 */
public class AccountStore extends DbStore {
    /**
     * The selected, stored account.
     */
    private AccountEntity account;
    /**
     * The account of a login in progress; kept in memory only.
     */
    private AccountEntity loginAccount;

    public AccountStore(BaseDatabaseHelper databaseHelper, DataObserver eventHandler) {
        super(databaseHelper, eventHandler);
    }

    @Override
    public void load() {
        Cursor c = null;
        SQLiteDatabase db = null;
        AccountEntity loaded = null;
        try {
            db = getDatabase();
            c = db.query("account", null, null, null, null, null, "_sid DESC", "1");
            if (c != null && c.moveToFirst()) {
                loaded = new AccountEntity();
                loaded.readFromCursor(c);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            loaded = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        if (loaded != null) {
            account = loaded;
            notifyEvent(-3, account);
        }
    }

    /**
     * The selected account, or while none is selected the account of a login in progress.
     */
    public AccountEntity getAccount() {
        return account != null ? account : loginAccount;
    }

    /**
     * The selected account only.
     */
    public AccountEntity getCurrentAccount() {
        return account;
    }

    public String getEmail() {
        AccountEntity current = getAccount();
        return current == null ? null : current.email;
    }

    /**
     * True while a login holds its account here.
     */
    public boolean isLoaded() {
        return loginAccount != null;
    }

    public boolean hasPin() {
        return AccountManager2.hasPin();
    }

    /**
     * Holds the account whose code was accepted for the rest of the login.
     */
    public void cacheAccount(AccountEntity entity) {
        loginAccount = entity;
    }

    /**
     * Holds the account whose password (the custom key) is being entered; null ends the login.
     */
    public void setCustomerKey(AccountEntity entity) {
        loginAccount = entity;
    }

    /**
     * Writes the changed values of the selected account; an account of a login in progress stays
     * in memory.
     */
    public void setAccount(DbEntity entity) {
        if (entity != null && entity == account) {
            update(entity);
        }
    }

    /**
     * Stores the account as the only one and selects it.
     */
    public void setCurrentAccount(AccountEntity entity) {
        if (entity == null) {
            return;
        }
        update(entity);
        getDatabase().delete("account", "_sid<>?", new String[] {String.valueOf(entity.getId())});
        account = entity;
        notifyEvent(-3, account);
    }

    /**
     * Stores and selects the account a login ended with.
     */
    public void uploadAccountInfo(AccountEntity entity) {
        setCurrentAccount(entity);
    }
}
