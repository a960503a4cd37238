/*
 * Keeps the safebox's master cipher key and the two secrets that unlock it, a custom key and a
 * PIN. The PIN and custom key are checked against CommonUtils.sha1 digests stored under "pin_sha1"
 * and "key_custom_sha1" before any decryption. The master key is stored encrypted under the custom
 * key as "key_encrypt", and the custom key is stored encrypted under the PIN as "key_custom", so a
 * PIN unlocks the custom key, which unlocks the master key. With no custom key, "key_encrypt" may
 * instead be encrypted straight under the PIN. Decrypted values live only in mKey and
 * mKeyCustomer, which the unlock and update methods fill and later calls reuse.
 */
package com.jb.safebox.crypto;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.jb.utils.CommonUtils;
import com.jb.utils.PreferenceHelper;

import java.security.SecureRandom;

public class CustomKeyChain {

    private static final String HEX = "0123456789ABCDEF";

    /**
     * Custom key in clear once known, from a caller, a PIN unlock or updateCustomKey; null until
     * then.
     */
    private String mKeyCustomer;
    private String mKeyCustomerSHA1;

    /**
     * Master key text in clear; getCipherKey hands its UTF-8 bytes to callers, and null or empty
     * means not yet unlocked or generated.
     */
    private String mKey;
    /**
     * Loaded once in the constructor; updatePin and removePin keep it and the stored preference in
     * step.
     */
    private String mPinSha1;

    /**
     * Reads only the stored digests; no key is decrypted until customerKeyDecryptAll or
     * pinDecryptAll succeeds.
     */
    public CustomKeyChain() {
        PreferenceHelper ph = PreferenceHelper.getInstance("setting");
        mPinSha1 = ph.getString("pin_sha1");
        mKeyCustomerSHA1 = ph.getString("key_custom_sha1");
    }

    /**
     * Returns true only when the key matches its stored digest, no master key is loaded yet, and
     * "key_encrypt" exists and decrypts to non-empty text. mKeyCustomer is set as soon as the
     * digest matches, even if decryption then fails.
     */
    public boolean customerKeyDecryptAll(String key) {
        boolean result = false;
        if (verifyCustomKey(key)) {
            if (TextUtils.isEmpty(mKey)) {
                PreferenceHelper ph = PreferenceHelper.getInstance("setting");
                String encKey = ph.getString("key_encrypt");

                mKeyCustomer = key;

                if (!TextUtils.isEmpty(encKey) && TextUtils.isEmpty(mKey)) {
                    if (!TextUtils.isEmpty(mKeyCustomer)) {
                        mKey = decrypt(encKey, mKeyCustomer);
                        if (!TextUtils.isEmpty(mKey)) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Decrypts the custom key from "key_custom" first, then the master key from "key_encrypt" with
     * the custom key if one is known, else with the PIN itself. Values already held are not
     * replaced. The result reports only the PIN check, so callers test getKey for a decrypted
     * master key.
     */
    public boolean pinDecryptAll(String pin) {

        boolean result = false;

        if (verifyPin(pin)) {

            PreferenceHelper ph = PreferenceHelper.getInstance("setting");
            String encCustom = ph.getString("key_custom");
            String encKey = ph.getString("key_encrypt");

            if (!TextUtils.isEmpty(encCustom) && TextUtils.isEmpty(mKeyCustomer)) {
                mKeyCustomer = decrypt(encCustom, pin);
            }

            if (!TextUtils.isEmpty(encKey) && TextUtils.isEmpty(mKey)) {
                if (!TextUtils.isEmpty(mKeyCustomer)) {
                    mKey = decrypt(encKey, mKeyCustomer);
                } else {
                    mKey = decrypt(encKey, pin);
                }
            }

            result = true;
        }
        return result;
    }

    public boolean hasPinSHA1() {
        return !TextUtils.isEmpty(mPinSha1);
    }

    public boolean verifyPin(String pin) {
        String sha1Pin = CommonUtils.sha1(pin);
        // With no PIN stored there is nothing to match.
        boolean result = mPinSha1 != null && mPinSha1.equals(sha1Pin);
        return result;
    }

    public boolean hasCustomSHA1() {
        return !TextUtils.isEmpty(mKeyCustomerSHA1);
    }

    /**
     * False when no custom key digest is stored, so no key verifies before updateCustomKey has
     * run.
     */
    public boolean verifyCustomKey(String customKey) {
        return TextUtils.isEmpty(mKeyCustomerSHA1) ? false : mKeyCustomerSHA1.equals(CommonUtils.sha1(customKey));
    }

    /**
     * Sets a new PIN and stores customKey encrypted under it; "key_encrypt" and mKeyCustomer are
     * left as they are.
     */
    public void updatePin(String pin, String customKey) {
        mPinSha1 = CommonUtils.sha1(pin);

        PreferenceHelper phSetting = PreferenceHelper.getInstance("setting");
        SharedPreferences spSetting = phSetting.getPreferences();
        SharedPreferences.Editor edit = spSetting.edit();
        edit.putString("pin_sha1", mPinSha1);
        edit.putString("key_custom", encrypt(customKey, pin));
        edit.commit();
    }

    /**
     * Only the PIN digest goes; "key_custom" stays in the preferences, and verifyPin then fails
     * for every PIN.
     */
    public void removePin() {
        mPinSha1 = null;

        SharedPreferences spSetting = PreferenceHelper.getInstance("setting").getPreferences();
        SharedPreferences.Editor edit = spSetting.edit();
        edit.remove("pin_sha1");
        edit.commit();
    }

    /**
     * Re-encrypts under newPin whichever secret sits at the top of the chain: the custom key if
     * known, else the master key, generating one first when none is loaded. In the first case
     * "key_encrypt" stays encrypted under the custom key and is not rewritten.
     */
    public void updatePin(String newPin) {
        mPinSha1 = CommonUtils.sha1(newPin);

        PreferenceHelper phSetting = PreferenceHelper.getInstance("setting");
        SharedPreferences spSetting = phSetting.getPreferences();
        SharedPreferences.Editor edit = spSetting.edit();

        edit.putString("pin_sha1", mPinSha1);

        if (!TextUtils.isEmpty(mKeyCustomer)) {
            String fin = encrypt(mKeyCustomer, newPin);
            edit.putString("key_custom", fin);
        } else if (!TextUtils.isEmpty(mKey)) {
            String fin = encrypt(mKey, newPin);
            edit.putString("key_encrypt", fin);
        } else {
            ensureCipherKey();
            String fin = encrypt(mKey, newPin);
            edit.putString("key_encrypt", fin);
        }

        edit.commit();
    }

    /**
     * Sets the custom key and rewrites "key_encrypt" under it. With a non-empty newPin the custom
     * key is also stored under that PIN; with null or empty, "key_custom" is left untouched.
     */
    public void updateCustomKey(String customKey, String newPin) {
        ensureCipherKey();
        // The custom key under the PIN is made first: if that fails, nothing changes, in memory
        // or in the preferences.
        String finCustom = null;
        if (!TextUtils.isEmpty(newPin)) {
            finCustom = encrypt(customKey, newPin);
            if (TextUtils.isEmpty(finCustom)) {
                return;
            }
        }
        mKeyCustomer = customKey;
        mKeyCustomerSHA1 = CommonUtils.sha1(mKeyCustomer);

        String fin = encrypt(mKey, mKeyCustomer);

        PreferenceHelper ph = PreferenceHelper.getInstance("setting");
        SharedPreferences sp = ph.getPreferences();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("key_custom_sha1", mKeyCustomerSHA1);
        edit.putString("key_encrypt", fin);

        if (finCustom != null) {
            edit.putString("key_custom", finCustom);
        }

        edit.commit();
    }

    /**
     * Builds 128 random characters from HEX, so the key is a 128-character string whose UTF-8 form
     * is 128 bytes, one per digit. The string is later used as a seed for SimpleCrypto, not as raw
     * AES key bytes.
     */
    private byte[] generateKey() {

        byte[] keyBytes = null;

        StringBuffer sbKey = new StringBuffer();

        SecureRandom random = new SecureRandom();

        for (int i = 0; i < 128; i++) {
            sbKey.append(HEX.charAt(random.nextInt(HEX.length())));
        }
        try {
            keyBytes = sbKey.toString().getBytes(CommonUtils.utf8Charset);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyBytes;
    }

    public byte[] getCipherKey() {
        return mKey == null ? null : mKey.getBytes(CommonUtils.utf8Charset);
    }

    /**
     * Creates the master key only when none is loaded, so an unlocked key is never replaced.
     */
    public void ensureCipherKey() {
        if (TextUtils.isEmpty(mKey)) {
            mKey = new String(generateKey(), CommonUtils.utf8Charset);
        }
    }

    /**
     * Installs the given master key, then updateCustomKey stores it encrypted under cKeyCustomer;
     * its ensureCipherKey call keeps cKeyPrimary unless that is empty.
     */
    public void replaceCipherAndPrimaryKey(String cKeyPrimary, String cKeyCustomer, String newPin) {
        this.mKey = cKeyPrimary;
        updateCustomKey(cKeyCustomer, newPin);
    }

    public String getKey() {
        return mKey;
    }

    public String getCustomer() {
        return mKeyCustomer;
    }

    /**
     * Returns Base64 text of clear encrypted with a key derived from key, or null on any
     * exception, which callers check with TextUtils.isEmpty.
     */
    public String encrypt(String clear, String key) {
        String result = null;
        try {
            // Base64 output is ASCII, so the String round trip through UTF-8 in decrypt gives back
            // the same bytes.
            result = new String(SimpleCrypto.encrypt(key, clear.getBytes(CommonUtils.utf8Charset)), CommonUtils.utf8Charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null on any exception, such as a key under which decryption fails; the clear bytes
     * are read back as the UTF-8 text encrypt was given.
     */
    public String decrypt(String encrypted, String key) {
        String result = null;
        try {
            result = new String(SimpleCrypto.decrypt(key, encrypted.getBytes(CommonUtils.utf8Charset)), CommonUtils.utf8Charset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
