package com.jb.safebox.account;

import com.jb.safebox.LauncherApplication;
import com.jb.utils.NetworkUtils;
import com.jb.utils.http.HttpCallback;
import com.jb.utils.http.HttpUtils;

import java.util.HashMap;

/**
 * Client of the account server: e-mail codes, registration and the storage identity. Replies
 * carry their content under "data".
 */
public class AccountApi {
    static final String SEND_CODE_URL = "https://account.example/api/v1/account/code";
    static final String REGISTER_V2_URL = "https://account.example/api/v1/account/register_v2";
    static final String REGISTER_URL = "https://account.example/api/v1/account/register";
    static final String IDENTITY_URL = "https://account.example/api/v1/account/identity";

    /**
     * Mails a login code to the address; the reply body is not read.
     */
    public static void sendRegisterCode(String email, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("email", email);
        post(SEND_CODE_URL, params, callback);
    }

    /**
     * Hands out the access token of the address, whether it is new or registered.
     */
    public static void registerAccountV2(String email, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("email", email);
        post(REGISTER_V2_URL, params, callback);
    }

    /**
     * Checks the mailed code and answers with the account.
     */
    public static void registerAccount(String email, String code, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("email", email);
        params.put("code", code);
        post(REGISTER_URL, params, callback);
    }

    /**
     * Answers with a fresh storage identity (identity id and web identity token).
     */
    public static void flushAccessToken(String accessToken, HttpCallback callback) {
        HashMap params = new HashMap();
        params.put("access_token", accessToken);
        post(IDENTITY_URL, params, callback);
    }

    private static void post(String url, HashMap params, HttpCallback callback) {
        HttpUtils.postForm(LauncherApplication.getInstance(), NetworkUtils.serverUrl(url), params,
                callback);
    }
}
