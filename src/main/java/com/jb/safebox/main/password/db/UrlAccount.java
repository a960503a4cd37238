/*
 * Website account record holding a URL, display fields, a key and update data, with the login name
 * and password kept as encrypted bytes. The setters encrypt through CryptUtil and the getters
 * decrypt through it. writeToValues and readFromCursor copy the bytes unchanged to the url_account
 * table, and toJson and readJson move the same fields through JSON. changeKey re-encrypts both
 * byte fields with SimpleCrypto under a key the caller supplies.
 */
package com.jb.safebox.main.password.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jb.safebox.LauncherApplication;
import com.jb.safebox.crypto.CryptUtil;
import com.jb.safebox.crypto.SimpleCrypto;
import com.jb.utils.CommonUtils;
import com.jb.utils.LogUtil;
import com.jb.utils.db.DbEntity;

import org.json.JSONObject;

/**
 * 存储网址账号和密码，并进行加解密
 */
public class UrlAccount extends DbEntity {

    /**
     * UrlAccountStore.assignKeyIfMissing replaces a negative value with the row id.
     */
    private long key;

    private String url;

    /**
     * Encrypted login name. Use getAccount and setAccount rather than reading these bytes as text.
     */
    private byte[] account;

    private byte[] password;

    private String mark;

    private String name;

    private String icon;

    private long updateTime;

    private int updateState;

    public static final String COLUMNS = createTableSql("url_account", "url_account_key",
            "url_account_url", "url_account_id", "url_account_pwd", "mark", "url_account_name",
            "url_account_icon", "url_account_update_time", "url_account_update_state");

    @Override
    public String getTableName() {
        return "url_account";
    }

    /**
     * Not part of the table columns, the ContentValues or the JSON, so it lives only in memory and
     * is 0 on every freshly loaded record.
     */
    private int flag = 0;

    /**
     * Copies the string fields as UTF-8 bytes with no encryption step, so the JSON must already
     * carry the stored form that toJson wrote. Missing numbers default to 0 and missing strings to
     * "".
     */
    public void readJson(JSONObject json) {
        key = json.optLong("url_account_key");
        url = json.optString("url_account_url");
        account = json.optString("url_account_id").getBytes(CommonUtils.utf8Charset);
        // 输出账号参数，调试使用
        LogUtil.logDebug("mAccount:" + new String(account, CommonUtils.utf8Charset));
        password = json.optString("url_account_pwd").getBytes(CommonUtils.utf8Charset);
        mark = json.optString("mark");
        name = json.optString("url_account_name");
        icon = json.optString("url_account_icon");
        updateTime = json.optLong("url_account_update_time", 0);
        updateState = json.optInt("url_account_update_state", 0);
    }

    /**
     * Byte fields are turned into strings as UTF-8. If an exception occurs, it is printed and the
     * partly filled object is returned.
     */
    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("url_account_key", key);
            obj.put("url_account_url", url);
            obj.put("url_account_id", new String(account, CommonUtils.utf8Charset));
            obj.put("url_account_pwd", new String(password, CommonUtils.utf8Charset));
            obj.put("mark", mark);
            obj.put("url_account_name", name);
            obj.put("url_account_icon", icon);
            obj.put("url_account_update_time", updateTime);
            obj.put("url_account_update_state", updateState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void writeToValues(ContentValues values) {
        super.writeToValues(values);
        // The byte arrays are stored as BLOBs, matching readBlob in readFromCursor.
        values.put("url_account_key", key);
        values.put("url_account_url", url);
        values.put("url_account_id", account);
        values.put("url_account_pwd", password);
        values.put("mark", mark);
        values.put("url_account_name", name);
        values.put("url_account_icon", icon);
        values.put("url_account_update_time", updateTime);
        values.put("url_account_update_state", updateState);
    }

    @Override
    public void readFromCursor(Cursor cursor) {
        super.readFromCursor(cursor);
        // Column names must match COLUMNS and writeToValues; renaming one means changing all three
        // places.
        key = readLong(cursor, "url_account_key");
        url = readString(cursor, "url_account_url");
        account = readBlob(cursor, "url_account_id");
        password = readBlob(cursor, "url_account_pwd");
        mark = readString(cursor, "mark");
        name = readString(cursor, "url_account_name");
        icon = readString(cursor, "url_account_icon");
        updateTime = readLong(cursor, "url_account_update_time");
        updateState = readInt(cursor, "url_account_update_state");
    }

    /**
     * 用指定密钥重新加密账号和密码
     */
    public void changeKey(String encKey) {
        // Decrypts with the current CryptUtil key first, then encrypts with encKey. newAccount is
        // held back until the password has also encrypted, so if either SimpleCrypto call throws,
        // both fields keep their old bytes.
        byte[] oldAccount = CryptUtil.getInstance(LauncherApplication.getInstance()).decryptString(
                account);
        byte[] oldPassword = CryptUtil.getInstance(LauncherApplication.getInstance())
                .decryptString(password);
        try {
            byte[] newAccount = SimpleCrypto.encrypt(encKey, oldAccount);
            password = SimpleCrypto.encrypt(encKey, oldPassword);
            account = newAccount;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAccount() {
        byte[] accountByte = CryptUtil.getInstance(LauncherApplication.getInstance())
                .decryptString(account);
        // A null decryption result gives "" rather than null.
        if (accountByte != null) {
            return new String(accountByte, CommonUtils.utf8Charset);
        }
        return "";
    }

    /**
     * account must not be null. Its UTF-8 bytes are encrypted before they are stored.
     */
    public void setAccount(String account) {
        this.account = CryptUtil.getInstance(LauncherApplication.getInstance()).encryptString(
                account.getBytes(CommonUtils.utf8Charset));
    }

    public String getPassword() {
        byte[] passwordByte = CryptUtil.getInstance(LauncherApplication.getInstance())
                .decryptString(password);
        // Same as getAccount: a failed decryption yields "".
        if (passwordByte != null) {
            return new String(passwordByte, CommonUtils.utf8Charset);
        }
        return "";
    }

    public void setPassword(String password) {
        this.password = CryptUtil.getInstance(LauncherApplication.getInstance()).encryptString(
                password.getBytes(CommonUtils.utf8Charset));
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public long getKey() {
        return key;
    }

    public void setKey(long key) {
        this.key = key;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
