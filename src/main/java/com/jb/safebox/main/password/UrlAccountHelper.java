/*
 * Static helpers that pass account work to the UrlAccountStore held by AppDataManager and open the
 * web and detail layers through ViewLayerManager. loadSiteIcons prefers the JSON cached by
 * IconJsonDownloader, falls back to a bundled asset and refills the SiteIconStore. scheduleRefresh
 * registers both downloaders to run every 24 hours. A single pending account can be passed from
 * one screen to another through a static field.
 */
package com.jb.safebox.main.password;

import android.content.Context;
import android.text.TextUtils;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.R;
import com.jb.safebox.db.AppDataManager;
import com.jb.safebox.alarm.AlarmScheduler;
import com.jb.safebox.main.password.db.SiteIcon;
import com.jb.safebox.main.password.db.SiteIconStore;
import com.jb.safebox.main.password.db.UrlAccount;
import com.jb.safebox.main.password.db.UrlAccountStore;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.view.Layer;
import com.jb.utils.view.ViewLayerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网址账号相关操作
 */
public class UrlAccountHelper {

    /*
     * 获取所有后台存储账号列表
     */
    public static List<UrlAccount> getAccounts() {
        // Returns the store's own list field, so changes made to it show up in the store.
        return AppDataManager.getInstance().getPasswordManager().getAccounts();
    }

    /**
     * 用新密钥重新加密数据库中的所有账号和密码
     */
    public static void changeKeyForAll(String encKey) {
        UrlAccountStore store = AppDataManager.getInstance().getPasswordManager();
        List<UrlAccount> accounts = store.getAccounts();
        // Each account is re-encrypted and written back one at a time. Every updateAccount call
        // posts a ReloadEvent and notifies observers, so N accounts give N events. If SimpleCrypto
        // throws inside changeKey, that account keeps its old bytes but is still written.
        for (UrlAccount account : accounts) {
            account.changeKey(encKey);
            store.updateAccount(account);
        }
    }

    /**
     * 添加或修改数据
     */
    public static void saveOrUpdate(UrlAccount account, boolean isUpdate) {
        // A null account is ignored. isUpdate picks updateAccount for an existing row and
        // saveAccount for a new one.
        if (account != null) {
            UrlAccountStore store = AppDataManager.getInstance().getPasswordManager();
            if (isUpdate) {
                store.updateAccount(account);
            } else {
                store.saveAccount(account);
            }
        }
    }

    /**
     * 删除数据
     */
    public static void deleteAccount(UrlAccount account) {
        if (account != null) {
            UrlAccountStore store = AppDataManager.getInstance().getPasswordManager();
            store.deleteAccount(account);
        }
    }

    /**
     * 显示账户网页页面
     */
    public static void showAccountWebView(UrlAccount account) {
        Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
        // With a null account the layer still opens, and callback.data keeps its default.
        if (account != null) {
            callback.data = account;
        }
        ViewLayerManager.getInstance().showLayerWith(R.id.layer_url_account_webview, callback);
    }

    /**
     * 显示账户详情页面
     */
    public static void showAccountInfo(UrlAccount account, int iconColor) {
        if (account != null) {
            Layer.LayerAnimationCallback callback = new Layer.LayerAnimationCallback();
            // The layer receives a two-element array: index 0 is the account and index 1 is the
            // boxed icon color.
            callback.data = new Object[] {
                    account, iconColor
            };
            ViewLayerManager.getInstance().showLayerWith(R.id.layer_url_account_info, callback);
        }
    }

    /**
     * load the site icon list for the account list
     */
    public static List<SiteIcon> loadSiteIcons() {
        List<SiteIcon> accounts = new ArrayList<SiteIcon>();
        String json = PreferenceHelper.getInstance("setting").getString("url_account_json_new",
                new String[] {""});
        // Nothing is cached yet, so the bundled asset is read instead. Its lines are joined
        // without separators, which JSON parsing tolerates.
        if (TextUtils.isEmpty(json)) {
            BufferedReader reader = null;
            InputStreamReader in = null;
            try {
                in = new InputStreamReader(LauncherApplication.getInstance().getResources()
                        .getAssets().open("url_icon.json"));
                reader = new BufferedReader(in);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    json += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        SiteIconStore p = AppDataManager.getInstance().getPasswordListManager();
        try {
            // Expects an object whose "data" field is an array of site entries. A parse error
            // leaves the store as it was and returns whatever was parsed before the error,
            // possibly an empty list.
            JSONArray array = new JSONObject(json).getJSONArray("data");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jobject = array.getJSONObject(i);
                    SiteIcon icon = new SiteIcon();
                    icon.readJson(jobject);
                    accounts.add(icon);
                }
                // The store is cleared only after every entry has parsed, so a bad entry cannot
                // leave it half filled.
                p.clearAll();
                for (SiteIcon icon : accounts) {
                    p.addSiteIcon(icon);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Account typed on the add screen, kept for LauncherActivity to open in the browser layer.
     */
    private static UrlAccount pendingAccount;

    /**
     * Holds one account; a second call replaces one that was set earlier and not yet taken.
     */
    public static void setPendingAccount(UrlAccount account) {
        pendingAccount = account;
    }

    /**
     * Returns the account kept by setPendingAccount, or null, and clears it.
     */
    public static UrlAccount takePendingAccount() {
        // Reading and clearing together hand the account out once; a second call returns null.
        UrlAccount account = pendingAccount;
        pendingAccount = null;
        return account;
    }

    // 每24h请求一次 access.js 和 url_icon.json，结果保存在设置中。

    public static void scheduleRefresh(Context context) {
        // 24 * 3600 * 1000 = 86,400,000 ms, which is one day. The long cast keeps the product in
        // long arithmetic.
        AccessJsDownloader accJs = new AccessJsDownloader();
        IconJsonDownloader iconJson = new IconJsonDownloader();
        AlarmScheduler.getInstance(context).schedule("refresh_js", (long) 24 * 3600 * 1000, accJs);
        AlarmScheduler.getInstance(context).schedule("refresh_json", (long) 24 * 3600 * 1000,
                iconJson);
    }

}
