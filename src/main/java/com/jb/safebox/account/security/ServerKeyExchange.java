package com.jb.safebox.account.security;

import android.text.TextUtils;

import com.jb.utils.PreferenceHelper;

import java.util.UUID;

/**
 * The app's key exchange with its server, under the install's client id.
 */
public class ServerKeyExchange extends KeyExchangeBase {
    static final String EXCHANGE_URL = "https://key.example/api/v1/secret/exchange";

    private static ServerKeyExchange sInstance;

    private ServerKeyExchange() {
        super();
    }

    public static synchronized ServerKeyExchange getInstance() {
        if (sInstance == null) {
            sInstance = new ServerKeyExchange();
        }
        return sInstance;
    }

    /**
     * The install's id, made once and kept; local data folders are named after it too.
     */
    public static synchronized String getClientUuid() {
        PreferenceHelper prefs = PreferenceHelper.getInstance("security");
        String uuid = prefs.getString("client_uuid");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.putString("client_uuid", uuid);
        }
        return uuid;
    }

    @Override
    protected String getExchangeUrl() {
        return EXCHANGE_URL;
    }

    @Override
    protected String getClientId() {
        return getClientUuid();
    }

    @Override
    protected String getSecretKeyName() {
        return "server_secret";
    }
}
