package com.evrotia.commerce.tokencoin.util;

import com.jb.utils.CommonUtils;

/**
 * Signs request parameters: the caller joins them with the product's secret key, and the digest
 * of that text is the signature.
 */
public class HmacUtil {

	/**
	 * Lowercase hex SHA-1 of the text.
	 */
	public static String compute(String text) {
		return CommonUtils.sha1(text);
	}
}
