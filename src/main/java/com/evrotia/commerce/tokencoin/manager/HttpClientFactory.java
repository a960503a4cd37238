package com.evrotia.commerce.tokencoin.manager;

import android.content.Context;

/**
 * The one HTTP client that all tokencoin requests (account, orders, ads, statistics) go through.
 */
public class HttpClientFactory {

	private static com.sytadex.utils.net.a_2 httpClient;

	public static synchronized com.sytadex.utils.net.a_2 getHttpClient(Context context) {
		if (httpClient == null) {
			httpClient = new com.sytadex.utils.net.a_2(context.getApplicationContext());
		}
		return httpClient;
	}
}
