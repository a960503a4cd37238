// Stands in for the vendor network library's request (com.sytadex.utils.net.d.a, a one-letter
// name in the vendor build): address, parameters, method, timeout, priority, response handling,
// retries and the listener. com.sytadex.utils.net.a_2 sends it.
package com.sytadex.utils.net.d;

import com.sytadex.utils.net.e_2;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class a {

	/** Sends the parameters in the query string. */
	public static final int PROTOCOL_GET = 0;
	/** Sends the parameters form-encoded in the body. */
	public static final int PROTOCOL_POST = 1;

	private final String url;
	private final e_2 listener;
	private Map<String, Object> params = new HashMap<String, Object>();
	private int protocol = PROTOCOL_GET;
	private int timeout = 15000;
	private int priority = 5;
	private com.jb.ga0.commerce.util.b.a operator;
	private int retries = 0;

	/**
	 * @throws URISyntaxException when url is no valid address
	 */
	public a(String url, e_2 listener) throws URISyntaxException {
		new URI(url);
		this.url = url;
		this.listener = listener;
	}

	/**
	 * The parameters to send.
	 */
	public void a(Map<String, Object> params) {
		this.params = params != null ? params : new HashMap<String, Object>();
	}

	/**
	 * PROTOCOL_GET (0) or PROTOCOL_POST (1).
	 */
	public void d(int protocol) {
		this.protocol = protocol;
	}

	/**
	 * Connect and read timeout in ms.
	 */
	public void b(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Queue priority, 1 (lowest) to 10 (highest): a higher one is sent first.
	 */
	public void c(int priority) {
		this.priority = priority;
	}

	/**
	 * How the answer comes: gzip-compressed or not.
	 */
	public void a(com.jb.ga0.commerce.util.b.a operator) {
		this.operator = operator;
	}

	/**
	 * How many times a failed request is tried again.
	 */
	public void a(int retries) {
		this.retries = retries;
	}

	public String getUrl() {
		return url;
	}

	public e_2 getListener() {
		return listener;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public int getProtocol() {
		return protocol;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getPriority() {
		return priority;
	}

	public boolean isGzip() {
		return operator != null && operator.gzip;
	}

	public int getRetries() {
		return retries;
	}
}
