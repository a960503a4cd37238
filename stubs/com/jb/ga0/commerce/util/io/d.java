// Stands in for the vendor util library's stream helper (com.jb.ga0.commerce.util.io.d, a
// one-letter name in the vendor build): a response body as text.
package com.jb.ga0.commerce.util.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class d {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Reads bytes, a stream (read to its end and closed) or any other object as UTF-8 text; null
	 * gives null.
	 */
	public static String a(Object body) {
		if (body == null) {
			return null;
		}
		if (body instanceof byte[]) {
			return new String((byte[]) body, UTF8);
		}
		if (body instanceof InputStream) {
			InputStream in = (InputStream) body;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			try {
				try {
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				return null;
			}
			return new String(out.toByteArray(), UTF8);
		}
		return body.toString();
	}
}
