package com.jb.safebox.amazon.api;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.account.AccountManager2;
import com.jb.safebox.account.db.AccountEntity;
import com.jb.safebox.account.security.ServerKeyExchange;
import com.jb.safebox.util.SecureRequestSender;
import com.jb.utils.NetworkUtils;
import com.jb.utils.http.HttpCallback;
import com.jb.utils.http.HttpUtils;

import java.util.HashMap;

/**
 * Client of the app server: account state, password login and change, storage and VIP
 * services. Requests without an explicit token carry the current account's access token;
 * password fields travel encrypted with the key server's secret.
 */
public class AmazonApi {
    static final String AUTHENTICATE_URL = "https://app.example/api/v1/user/authenticate";
    static final String LOGIN_URL = "https://app.example/api/v1/user/login";
    static final String CHANGE_PASSWORD_URL = "https://app.example/api/v1/user/password";
    static final String SERVICES_URL = "https://app.example/api/v1/user/services";
    static final String PROFILES_URL = "https://app.example/api/v1/user/profiles";
    static final String TRIAL_URL = "https://app.example/api/v1/user/trial";
    static final String PURCHASE_URL = "https://app.example/api/v1/user/purchase";
    static final String STORAGE_URL = "https://app.example/api/v1/user/storage";

    /**
     * Answers {"status": n}: 0 an account from before passwords, 1 registered, 2 new.
     */
    public static void authenticate(String accessToken, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", accessToken);
        post(AUTHENTICATE_URL, params, callback);
    }

    /**
     * Answers {"access_token": {...}}; status 10004 means a wrong password.
     */
    public static void loginWithPassword(String accessToken, String password,
            HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", accessToken);
        params.put("password", password);
        sendSecure(LOGIN_URL, params, callback, "password");
    }

    public static void changePassword(String oldPassword, String newPassword,
            HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", currentAccessToken());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        sendSecure(CHANGE_PASSWORD_URL, params, callback, "old_password", "new_password");
    }

    /**
     * The storage profiles of all services.
     */
    public static void getServices(HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", currentAccessToken());
        post(SERVICES_URL, params, callback);
    }

    /**
     * Answers {"services": [{"id": n}], "available_trial_services": [...]}.
     */
    public static void getProfiles(HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", currentAccessToken());
        post(PROFILES_URL, params, callback);
    }

    /**
     * Answers {"expires_in": seconds} for the given service.
     */
    public static void createTrial(int vipState, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", currentAccessToken());
        params.put("service_id", String.valueOf(vipState));
        post(TRIAL_URL, params, callback);
    }

    /**
     * Takes the trial service sold under sku.
     */
    public static void purchase(String sku, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", currentAccessToken());
        params.put("sku", sku);
        post(PURCHASE_URL, params, callback);
    }

    /**
     * Makes sure the account's storage exists; callback may be null.
     */
    public static void createStorage(HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", currentAccessToken());
        post(STORAGE_URL, params, callback != null ? callback : new IgnoredResult());
    }

    private static String currentAccessToken() {
        AccountEntity account = AccountManager2.currentAccount();
        return account == null || account.accessToken == null ? "" : account.accessToken;
    }

    private static void post(String url, HashMap params, HttpCallback callback) {
        HttpUtils.postForm(LauncherApplication.getInstance(), NetworkUtils.serverUrl(url), params,
                callback);
    }

    private static void sendSecure(String url, HashMap params, HttpCallback callback,
            String... encryptedFields) {
        new SecureRequestSender(ServerKeyExchange.getInstance()).sendRequest(params,
                NetworkUtils.serverUrl(url), callback, encryptedFields);
    }

    /**
     * For requests whose caller wants no answer.
     */
    static class IgnoredResult implements HttpCallback {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailure(int status, int reason, String description) {
        }
    }
}
