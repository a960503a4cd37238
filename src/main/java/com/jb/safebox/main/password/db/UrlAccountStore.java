/*
 * Keeps every UrlAccount row in an in-memory list that mirrors the url_account table. load reads
 * all rows, and save, update and delete change the table and the list. Each change posts a
 * ReloadEvent on the default EventBus and sends observers event -2 with the list. current records
 * the last account read or changed.
 */
package com.jb.safebox.main.password.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jb.safebox.EventMessages;
import com.jb.utils.db.BaseDatabaseHelper;
import com.jb.utils.db.DataObserver;
import com.jb.utils.db.DbStore;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/*
 * 账号数据存储
 */
public class UrlAccountStore extends DbStore {
    /**
     * 存储账号列表
     */
    private List<UrlAccount> accounts;
    /**
     * 当前操作的数据
     */
    private UrlAccount current;

    public UrlAccountStore(BaseDatabaseHelper databaseHelper, DataObserver eventHandler) {
        super(databaseHelper, eventHandler);
        accounts = new ArrayList<UrlAccount>();
    }

    @Override
    public void load() {
        loadAll();
    }

    /**
     * 数据库读取数据
     */
    private void loadAll() {
        Cursor c = null;
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            // Reads all columns of all rows. Rows are appended to the list without clearing it
            // first.
            c = db.query("url_account", null, null, null, null, null, null);
            // moveToFirst handles the first row and the loop walks the rest; an empty table skips
            // both.
            if (c != null && c.moveToFirst()) {
                current = new UrlAccount();
                current.readFromCursor(c);
                accounts.add(current);
                assignKeyIfMissing(current);
            }
            while (c != null && c.moveToNext()) {
                current = new UrlAccount();
                current.readFromCursor(c);
                accounts.add(current);
                assignKeyIfMissing(current);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            current = null;
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
        notifyEvent(-2, new Object[] {accounts});
    }

    /**
     * key 为负时用记录自身的 id 补上并写回数据库
     */
    public void assignKeyIfMissing(UrlAccount current) {
        // Example: a row with key -1 and id 7 gets key 7 and is updated at once. Keys of 0 or more
        // are left alone.
        if (current.getKey() < 0) {
            current.setKey(current.getId());
            this.update(current);
        }
    }

    public List<UrlAccount> getAccounts() {
        if (accounts == null) {
            accounts = new ArrayList<UrlAccount>();
        }
        return accounts;
    }

    /**
     * 保存数据
     */
    public void saveAccount(UrlAccount account) {
        Log.d("UrlAccountStore", "saveURLAccount");
        current = account;
        insert(current);
        accounts.add(current);
        EventBus.getDefault().post(new EventMessages.ReloadEvent());
        notifyEvent(-2, new Object[] {accounts});
    }

    /**
     * 更新数据
     */
    public void updateAccount(UrlAccount account) {
        Log.d("UrlAccountStore", "updateURLAccount");
        current = account;
        // The list is not touched; it already holds this object when the caller got it from
        // getAccounts.
        update(current);
        EventBus.getDefault().post(new EventMessages.ReloadEvent());
        notifyEvent(-2, new Object[] {accounts});
    }

    /**
     * 删除数据
     */
    public void deleteAccount(UrlAccount account) {
        if (account != null) {
            Log.d("UrlAccountStore", "deleteURLAccount:" + account.getMark());
            delete(account);
            // The account must be found in the list by equals. Otherwise indexOf gives -1 and
            // remove throws after the table row is already gone.
            accounts.remove(accounts.indexOf(account));
            EventBus.getDefault().post(new EventMessages.ReloadEvent());
            notifyEvent(-2, new Object[] {accounts});
        }
    }
}
