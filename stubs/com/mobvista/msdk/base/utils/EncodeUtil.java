// Stands in for the Mobvista ad SDK's string coder (com.mobvista.msdk.base.utils.EncodeUtil). The
// SDK's coding is not part of this build: this stand-in codes nothing and decodes nothing; each
// method gives its text back as it came, so a hidden value stays hidden.
package com.mobvista.msdk.base.utils;

public class EncodeUtil {

	public static String encode(String text) {
		return text;
	}

	public static String decode(String text) {
		return text;
	}
}
