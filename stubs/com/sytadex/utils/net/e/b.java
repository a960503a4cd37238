// Stands in for the vendor network library's response (com.sytadex.utils.net.e.b, a one-letter
// name in the vendor build): the status and the body of an answer.
package com.sytadex.utils.net.e;

public class b {

	private final int status;
	private final byte[] body;

	public b(int status, byte[] body) {
		this.status = status;
		this.body = body;
	}

	/**
	 * The HTTP status.
	 */
	public int a() {
		return status;
	}

	/**
	 * The body, already un-gzipped when the request asked for it.
	 */
	public byte[] b() {
		return body;
	}
}
