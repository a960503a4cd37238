/*
 * Sends one form-encoded POST on a new thread per call and delivers exactly one HttpCallback
 * result on the main thread. postForm builds the body, writes it, picks the response or error
 * stream by status, and read drains that stream into a string. Any exception in that work,
 * including one while reading the body, ends in onFailure(-1, -1, message) instead of a status
 * result.
 */
package com.jb.utils.http;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Plain HTTP requests sent on a background thread; the callback runs on the main thread.
 */
public class HttpUtils {

	/**
	 * Posts the map as an application/x-www-form-urlencoded body (UTF-8). A 2xx answer gives its
	 * body to onSuccess; another HTTP code gives onFailure(code, 0, body), and no answer at all
	 * gives onFailure(-1, -1, message).
	 */
	public static void postForm(Context context, final String url, final HashMap params,
			final HttpCallback callback) {
		// Bound to the main looper, not the caller's thread, so callbacks reach the main thread
		// even when postForm is called from a worker.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body;
				try {
					StringBuilder form = new StringBuilder();
					if (params != null) {
						// HashMap iteration order is unspecified, so field order in the body can
						// vary. Keys and values go through String.valueOf, so a null becomes
						// "null"; {a=1, b="x y"} gives "a=1&b=x+y".
						for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
							Map.Entry entry = (Map.Entry) it.next();
							if (form.length() > 0) {
								form.append('&');
							}
							form.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));
							form.append('=');
							form.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
						}
					}
					byte[] data = form.toString().getBytes("UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					try {
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						// Uses the UTF-8 byte count, not the character count, because it must
						// match what is written next.
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();
						code = conn.getResponseCode();
						// A status of 400 or above keeps its body on the error stream, which may
						// be null; read turns null into "".
						InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
						body = read(in);
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					// String.valueOf turns a null exception message into "null".
					final String message = String.valueOf(e.getMessage());
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(-1, -1, message);
						}
					});
					return;
				}
				final int status = code;
				final String result = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A 204 answer calls onSuccess with "".
						if (status >= 200 && status < 300) {
							callback.onSuccess(result);
						} else {
							callback.onFailure(status, 0, result);
						}
					}
				});
			}
		}, "HttpUtils").start();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		try {
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toString("UTF-8");
	}
}
