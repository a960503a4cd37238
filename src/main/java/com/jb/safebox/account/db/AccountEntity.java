package com.jb.safebox.account.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.utils.db.DbEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in cloud account: the account server's access token, the web identity token and
 * identity id for the storage, and the app server's ticket.
 */
public class AccountEntity extends DbEntity {

    public static final String ACCOUNT_COLUMNS = createTableSql("account", "account_id", "name",
            "email", "key_chain", "access_token", "token", "identity_id", "ticket_token",
            "ticket_refresh_token", "ticket_token_timeout");

    public String accountId;

    public String name;

    public String email;

    /**
     * The name the account's keys are kept under, shown where the account password is asked for.
     */
    public String keyChain;

    /**
     * Account server token; every server request of the account carries it.
     */
    public String accessToken;

    /**
     * Web identity token exchanged for storage credentials.
     */
    public String token;

    /**
     * The account's folder in the storage bucket.
     */
    public String identityId;

    public String ticketToken;

    public String ticketRefreshToken;

    public String ticketTokenTimeout;

    @Override
    public String getTableName() {
        return "account";
    }

    /**
     * The account sent back after the e-mail code was accepted. Values the reply lacks keep
     * their current ones.
     */
    public void fromAccountJson(JSONObject json) {
        accountId = json.optString("account_id", accountId);
        name = json.optString("name", name);
        email = json.optString("email", email);
        keyChain = json.optString("key_chain", keyChain);
        accessToken = json.optString("access_token", accessToken);
        token = json.optString("token", token);
        identityId = json.optString("identity_id", identityId);
    }

    /**
     * The token handed out for an e-mail address before it is known to be new or registered, with
     * the account's name and key chain.
     */
    public void fromTokenJson(JSONObject json) throws JSONException {
        accountId = json.optString("account_id", accountId);
        name = json.optString("name", name);
        keyChain = json.optString("key_chain", keyChain);
        accessToken = json.getString("access_token");
    }

    /**
     * Storage identity: throws when the reply lacks the identity id or the token.
     */
    public void setIdentity(JSONObject json) throws JSONException {
        identityId = json.getString("identity_id");
        token = json.getString("token");
    }

    /**
     * The app server's ticket, given after a password login.
     */
    public void updateTokens(JSONObject json) {
        ticketToken = json.optString("access_token", ticketToken);
        ticketRefreshToken = json.optString("refresh_token", ticketRefreshToken);
        ticketTokenTimeout = json.optString("expires_in", ticketTokenTimeout);
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        accountId = readString(cursor, "account_id");
        name = readString(cursor, "name");
        email = readString(cursor, "email");
        keyChain = readString(cursor, "key_chain");
        accessToken = readString(cursor, "access_token");
        token = readString(cursor, "token");
        identityId = readString(cursor, "identity_id");
        ticketToken = readString(cursor, "ticket_token");
        ticketRefreshToken = readString(cursor, "ticket_refresh_token");
        ticketTokenTimeout = readString(cursor, "ticket_token_timeout");
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        values.put("account_id", accountId);
        values.put("name", name);
        values.put("email", email);
        values.put("key_chain", keyChain);
        values.put("access_token", accessToken);
        values.put("token", token);
        values.put("identity_id", identityId);
        values.put("ticket_token", ticketToken);
        values.put("ticket_refresh_token", ticketRefreshToken);
        values.put("ticket_token_timeout", ticketTokenTimeout);
    }
}
