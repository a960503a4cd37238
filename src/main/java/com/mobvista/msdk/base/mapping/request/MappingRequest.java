/*
 * Sends a mapping request as a form-encoded POST on a new background thread and reports the
 * outcome through the handler. The address goes through NetworkUtils.serverUrl,
 * params.toFormString is written as UTF-8, and the whole reply is read into one string. On success
 * onResponse gets the body, while a status outside 200 to 299 or any exception goes to onFailed.
 * Both callbacks run on that background thread, not the caller's.
 */
package com.mobvista.msdk.base.mapping.request;

import android.content.Context;

import com.jb.utils.NetworkUtils;
import com.mobvista.msdk.base.common.net.RequestParams;
import com.mobvista.msdk.base.common.net.handler.JsonResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求mapping数据: posts the form-encoded parameters to the mapping address on a background
 * thread and hands the answer to the handler.
 */
public class MappingRequest {

	private final Context context;

	public MappingRequest(Context context) {
		this.context = context;
	}

	public void request(final String url, final RequestParams params, final JsonResponseHandler handler) {
		new Thread("mapping-request") {
			@Override
			public void run() {
				String body;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtils.serverUrl(url))
							.openConnection();
					try {
						connection.setConnectTimeout(15000);
						connection.setReadTimeout(15000);
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(params.toFormString().getBytes("UTF-8"));
						out.close();
						int status = connection.getResponseCode();
						// E.g. a 404 reports "http status 404" and no body is read; the finally
						// block still disconnects.
						if (status < 200 || status >= 300) {
							handler.onFailed("http status " + status);
							return;
						}
						InputStream in = connection.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						int n;
						while ((n = in.read(buffer)) > 0) {
							bytes.write(buffer, 0, n);
						}
						in.close();
						body = new String(bytes.toByteArray(), "UTF-8");
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null", so
					// onFailed never receives null.
					handler.onFailed(String.valueOf(e.getMessage()));
					return;
				}
				// Called outside the try, so an exception thrown by onResponse is not reported
				// back as a failure.
				handler.onResponse(body);
			}
		}.start();
	}
}
