// Stands in for the vendor util library's response handling setting (com.jb.ga0.commerce.util.b.a,
// a one-letter name in the vendor build): whether a request's answer comes gzip-compressed and
// whether it comes encrypted. The tokencoin servers answer plain JSON, so both are false there.
package com.jb.ga0.commerce.util.b;

public class a {

	public final boolean gzip;
	public final boolean encrypted;

	public a(boolean gzip, boolean encrypted) {
		this.gzip = gzip;
		this.encrypted = encrypted;
	}
}
