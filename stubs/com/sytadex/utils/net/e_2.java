// Stands in for the vendor network library's request listener (com.sytadex.utils.net.e_2, a
// one-letter name in the vendor build): told when a request starts, finishes or fails.
package com.sytadex.utils.net;

public interface e_2 {

	/**
	 * The request is about to be sent.
	 */
	void a(com.sytadex.utils.net.d.a request);

	/**
	 * The server answered with a 2xx status.
	 */
	void a(com.sytadex.utils.net.d.a request, com.sytadex.utils.net.e.b response);

	/**
	 * The request failed after all its tries: the HTTP status, or -1 when no answer came.
	 */
	void a(com.sytadex.utils.net.d.a request, int resultCode);
}
