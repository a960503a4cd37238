/*
 * String, encoding and unit helpers: SHA-1 hex digests, a loose email shape check, an ASCII
 * alphanumeric test, URL-safe Base64, and dp/px conversions that read display density from
 * BaseApplication's instance.
 */
package com.jb.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

	public final static Charset utf8Charset = Charset.forName("UTF-8");

	public static String sha1(String text) {
		String result = null;
		MessageDigest mDigest;
		try {
			mDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			// Null is returned only if SHA-1 is unavailable; a null text instead throws at the
			// update below.
			return result;
		}
		mDigest.update(text.getBytes());
		byte[] buf = mDigest.digest();
		String hexStr = "";
		String tmp = "";
		for (int i = 0; i < buf.length; i++) {
			tmp = Integer.toHexString(0xFF & buf[i]);
			// Single-digit bytes are zero-padded so each byte yields two hex chars, giving 40
			// chars for SHA-1's 20 bytes.
			if (tmp.length() == 1) {
				hexStr += "0" + tmp;
			} else {
				hexStr += tmp;
			}
		}
		return hexStr;
	}
	
	public static boolean isValidEmail(String email) {
		if (TextUtils.isEmpty(email) || email.contains(" ")){
			return false;
		}
		int index = email.lastIndexOf("@");
		if (index <= 0){
			return false;
		}
		int index2 = email.lastIndexOf(".");
		if (index2 <= 0 || index2 == email.length() - 1 || index2 <= index){
			return false;
		}
		return true;
	}
	
	public static int getDimenPixelSize(int dimenId) {
		return BaseApplication.getInstance().getResources().getDimensionPixelSize(dimenId);
	}
	
	public static int dpToPxInt(int dpSize) {
		float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
		// Truncates without rounding, e.g. 3 dp at density 1.5 gives 4 px, unlike
		// BitmapUtils.dpToPx, which rounds.
		return (int)(dpSize * density);
	}
	
	public static int pxToDp(float pxSize) {
		float density = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
		return (int)(pxSize/density);
	}

	public static byte[] bitmapToPngBytes(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * check whether the string contains digits and characters only. 
	 */
	public static boolean isAlphanumeric(String text) {
		if (!TextUtils.isEmpty(text)) {
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// 48-57, 65-90 and 97-122 are the ASCII digits, upper-case letters and lower-case
				// letters; an empty or null text skips the loop and returns true.
				if (c < 48 || (c > 57 && c < 65)
						|| (c > 90 && c < 97)
						|| c > 122) return false;
			}
		}
		return true;
	}

	public static String base64EncodeString(String text) {
		return TextUtils.isEmpty(text) ? "" : base64Encode(text.getBytes(utf8Charset));
	}
	
	public static String base64Encode(byte[] buffer) {
		if (buffer != null && buffer.length != 0) {
			// URL_SAFE with NO_WRAP gives a single line that uses - and _ instead of + and /;
			// base64DecodeString decodes with the same flags.
			return new String(Base64.encode(buffer, Base64.URL_SAFE | Base64.NO_WRAP), utf8Charset);
		} else {
			return "";
		}
	}
	
	public static String base64DecodeString(String text) {
		return TextUtils.isEmpty(text) ? "" : new String(Base64.decode(text.getBytes(utf8Charset), Base64.URL_SAFE | Base64.NO_WRAP), utf8Charset);
	}
}
