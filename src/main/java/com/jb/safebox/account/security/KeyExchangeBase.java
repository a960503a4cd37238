package com.jb.safebox.account.security;

import android.text.TextUtils;
import android.util.Base64;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.crypto.SimpleCrypto;
import com.jb.utils.CommonUtils;
import com.jb.utils.NetworkUtils;
import com.jb.utils.PreferenceHelper;
import com.jb.utils.http.HttpCallback;
import com.jb.utils.http.HttpUtils;

import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A secret shared with a key server: the client makes a random AES key, registers it under its
 * client id, then sends chosen request fields encrypted with it and reads replies encrypted with
 * it. A new exchange replaces the secret.
 */
public abstract class KeyExchangeBase {
    private static final String PREFS = "security";

    private final Object lock = new Object();

    private String secret;

    protected KeyExchangeBase() {
        secret = PreferenceHelper.getInstance(PREFS).getString(getSecretKeyName());
    }

    /**
     * Exchanges a secret in the background when the default exchange has none yet.
     */
    public static void scheduleKeyRefresh() {
        KeyExchangeBase exchange = ServerKeyExchange.getInstance();
        if (!exchange.hasSecret()) {
            exchange.exchangeInBackground(null);
        }
    }

    /**
     * The key server's address.
     */
    protected abstract String getExchangeUrl();

    /**
     * The id the server keeps the secret under.
     */
    protected abstract String getClientId();

    /**
     * The preference the secret is kept in.
     */
    protected abstract String getSecretKeyName();

    public boolean hasSecret() {
        synchronized (lock) {
            return !TextUtils.isEmpty(secret);
        }
    }

    /**
     * Registers a new secret with the server; it is used only once the server accepted it. The
     * callback (may be null) runs on the main thread.
     */
    public void exchangeInBackground(final ResultCallback callback) {
        byte[] raw = new byte[16];
        new SecureRandom().nextBytes(raw);
        final String newSecret = SimpleCrypto.toHex(raw);
        HashMap params = new HashMap();
        params.put("client_id", getClientId());
        params.put("secret", newSecret);
        HttpUtils.postForm(LauncherApplication.getInstance(),
                NetworkUtils.serverUrl(getExchangeUrl()), params, new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        synchronized (lock) {
                            secret = newSecret;
                        }
                        PreferenceHelper.getInstance(PREFS).putString(getSecretKeyName(), newSecret);
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onFailure(int status, int reason, String description) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                });
    }

    /**
     * Replaces each named field that params holds by its encryption (Base64, no wrap) and adds
     * the client id, so the server knows which secret to use.
     */
    public void encryptFields(HashMap params, String[] fields) {
        params.put("client_id", getClientId());
        if (fields == null) {
            return;
        }
        for (String field : fields) {
            Object value = params.get(field);
            if (value != null) {
                params.put(field, encrypt(String.valueOf(value)));
            }
        }
    }

    /**
     * A reply the secret does not decrypt (e.g. a plain error answer) is returned as it came.
     */
    public String decryptSecret(String text) {
        String key = currentSecret();
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SimpleCrypto.toByte(key), "AES"));
            byte[] clear = cipher.doFinal(Base64.decode(text.trim(), Base64.NO_WRAP));
            return new String(clear, CommonUtils.utf8Charset);
        } catch (Exception e) {
            return text;
        }
    }

    private String encrypt(String text) {
        String key = currentSecret();
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SimpleCrypto.toByte(key), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(CommonUtils.utf8Charset)),
                    Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("no usable secret", e);
        }
    }

    private String currentSecret() {
        synchronized (lock) {
            return secret;
        }
    }
}
