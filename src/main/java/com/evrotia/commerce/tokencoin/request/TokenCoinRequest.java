package com.evrotia.commerce.tokencoin.request;

import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.NetworkUtils;

import java.util.HashMap;

/**
 * Posts a form to a token coin server through the vendor HTTP client, set up as
 * AccountHttpRequest sets up its request: POST, 10 s timeout, priority 10, no gzip, 3 retries.
 */
public final class TokenCoinRequest {

	public interface ResponseListener {

		/** The response body, on the network thread. */
		void onResponse(String body);

		void onFail(int resultCode);
	}

	private TokenCoinRequest() {
	}

	/**
	 * False, with nothing sent and the listener never called, when the request can't be built.
	 */
	public static boolean post(com.sytadex.utils.net.a_2 httpClient, String url,
			HashMap<String, Object> params, final ResponseListener listener) {
		com.sytadex.utils.net.d.a httpRequest;
		try {
			httpRequest = new com.sytadex.utils.net.d.a(NetworkUtils.serverUrl(url),
					new com.sytadex.utils.net.e_2() {
						@Override
						public void a(com.sytadex.utils.net.d.a request) {
						}

						@Override
						public void a(com.sytadex.utils.net.d.a request,
								com.sytadex.utils.net.e.b response) {
							listener.onResponse(com.jb.ga0.commerce.util.io.d.a(response.b()));
						}

						@Override
						public void a(com.sytadex.utils.net.d.a request, int resultCode) {
							listener.onFail(resultCode);
						}
					});
		} catch (Exception e) {
			LogUtils.log("tokencoin", "TokenCoinRequest::post-->" + url, e);
			return false;
		}
		httpRequest.a(params);
		httpRequest.d(1);
		httpRequest.b(10000);
		httpRequest.c(10);
		httpRequest.a(new com.jb.ga0.commerce.util.b.a(false, false));
		httpRequest.a(3);
		httpClient.a(httpRequest);
		return true;
	}
}
