// Stands in for the vendor network library's HTTP client (com.sytadex.utils.net.a_2, a one-letter
// name in the vendor build): sends requests (com.sytadex.utils.net.d.a) over HTTP with
// java.net on background threads, higher priority first, and tells each request's listener.
package com.sytadex.utils.net;

import android.content.Context;

import com.sytadex.utils.net.d.a;
import com.sytadex.utils.net.e.b;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

public class a_2 {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private final Context context;
	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
			new PriorityBlockingQueue<Runnable>());

	public a_2(Context context) {
		this.context = context;
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Sends the request in the background; its listener hears the start, then the answer or the
	 * failure, on the sending thread.
	 */
	public void a(final a request) {
		executor.execute(new Task(request));
	}

	private final class Task implements Runnable, Comparable<Task> {
		final a request;
		final long sequence = SEQUENCE.incrementAndGet();

		Task(a request) {
			this.request = request;
		}

		@Override
		public int compareTo(Task other) {
			if (request.getPriority() != other.request.getPriority()) {
				return other.request.getPriority() - request.getPriority();
			}
			return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
		}

		@Override
		public void run() {
			e_2 listener = request.getListener();
			if (listener != null) {
				listener.a(request);
			}
			int code = -1;
			for (int attempt = 0; attempt <= request.getRetries(); attempt++) {
				try {
					b response = send(request);
					if (response.a() >= 200 && response.a() < 300) {
						if (listener != null) {
							listener.a(request, response);
						}
						return;
					}
					code = response.a();
				} catch (IOException e) {
					code = -1;
				}
			}
			if (listener != null) {
				listener.a(request, code);
			}
		}
	}

	static b send(a request) throws IOException {
		String query = encode(request.getParams());
		boolean post = request.getProtocol() == a.PROTOCOL_POST;
		String address = request.getUrl();
		if (!post && query.length() > 0) {
			address += (address.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			connection.setConnectTimeout(request.getTimeout());
			connection.setReadTimeout(request.getTimeout());
			if (request.isGzip()) {
				connection.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (post) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				body = readAll(in);
			}
			return new b(status, body);
		} finally {
			connection.disconnect();
		}
	}

	private static String encode(Map<String, Object> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value != null ? value.toString() : "", "UTF-8"));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
