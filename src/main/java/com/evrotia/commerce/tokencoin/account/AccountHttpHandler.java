/*
 * Starts an account-id lookup for a gmail and delivers the result through a RequestCallback. When
 * no network is available, requestAccountId fails at once. Otherwise it hands an
 * AccountHttpRequest an AccountHttpCallback bound back to this handler, which later calls
 * notifySuccess or notifyFail. Both notify methods ignore a null callback.
 */
package com.evrotia.commerce.tokencoin.account;

import android.content.Context;

import com.jb.utils.NetworkUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.order.StatisticsReporter;

/**
 * 发送 http请求
 */
public class AccountHttpHandler {

	private Context context;

	private com.sytadex.utils.net.a_2 httpClient;

	public interface RequestCallback {

		public void onSuccess(String gmail, String accountId);

		public void onFail();
	}

	public AccountHttpHandler(Context context,
			com.sytadex.utils.net.a_2 aHttpClient) {
		this.context = context;
		httpClient = aHttpClient;
	}

	public void requestAccountId(String gmail, RequestCallback callback) {
		LogUtils.d("AccountHttpHandler", "AccountHttpHandler::requestAccount-->gmail:" + gmail);

		if (!NetworkUtils.isNetworkAvailable(context)) {
			notifyFail(callback, gmail);
		} else {
			AccountHttpRequest req = new AccountHttpRequest();
			req.sendAccountRequest(context, gmail, httpClient, new AccountHttpCallback(this, callback,
					gmail));
			// The statistics report is made only when a request is actually sent, never on the
			// offline path.
			StatisticsReporter.getInstance().report(getClass(), null);
		}
	}

	final void notifySuccess(RequestCallback callback, String gmail, String accountId) {
		if (callback != null) {
			callback.onSuccess(gmail, accountId);
		}
	}

	void notifyFail(RequestCallback callback, String gmail) {
		if (callback != null) {
			callback.onFail();
		}
	}
}
