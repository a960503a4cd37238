/*
 * Encrypts and decrypts bytes with AES under a key derived from a text seed, and converts between
 * bytes and hex text. The public encrypt and decrypt turn the seed into a 128-bit key with
 * getRawKey, run the cipher, and wrap or unwrap the result in Base64. No key is stored, so
 * decryption relies on getRawKey giving the same key bytes for the same seed each time.
 */
package com.jb.safebox.crypto;

import android.os.Build;
import android.util.Base64;

import com.jb.utils.CommonUtils;

import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
    private static final String HEX = "0123456789ABCDEF";

    public static byte[] encrypt(String seed, byte[] clear) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes(CommonUtils.utf8Charset));
        byte[] result = encrypt(rawKey, clear);
        return Base64.encode(result, Base64.DEFAULT);
    }

    public static byte[] decrypt(String seed, byte[] encrypted) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes(CommonUtils.utf8Charset));
        byte[] remain = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] result = decrypt(rawKey, remain);
        return result;
    }

    /**
     * Draws an AES key from a SHA1PRNG seeded with the seed bytes before any output, so the key
     * depends on the seed alone. API levels above 16 ask for the "Crypto" provider by name; lower
     * ones take the default SHA1PRNG.
     */
    @SuppressWarnings("deprecation")
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = null;
        if (android.os.Build.VERSION.SDK_INT > 16) {
            try {
                sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
            } catch (NoSuchProviderException e) {
                // Android 7 and later no longer have the "Crypto" provider; the same key is
                // derived from the seed without it.
                return Sha1PrngKeyDerivation.deriveKey(seed, 16);
            }
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG");
        }
        sr.setSeed(seed);
        // 128 bits gives 16 key bytes, the same length the fallback derivation returns.
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;

    }

    /**
     * "AES" names no mode or padding, so the provider default applies; decrypt asks for the same
     * transformation so the two match.
     */
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    /**
     * Two hex digits per byte, e.g. "0AFF" gives {0x0A, (byte) 0xFF}: Integer.valueOf("FF", 16) is
     * 255 and byteValue wraps it to -1. With odd length the last digit is dropped.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }

    /**
     * A null array gives the empty string.
     */
    public static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    /**
     * b >> 4 sign-extends negative bytes, so the mask keeps only the high nibble: -1 gives 15 and
     * 15, written "FF".
     */
    private static void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
