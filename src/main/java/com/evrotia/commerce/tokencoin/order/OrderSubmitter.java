/*
 * Sending an order runs in two steps: submit checks the network, builds the form from the order
 * and the current product, and posts it through TokenCoinRequest; onResponse then parses the
 * answer, writes the returned coins to AccountManager and calls onSuccess. Every failure, before
 * or after the post, goes through notifyFail, which accepts a null callback.
 */
package com.evrotia.commerce.tokencoin.order;

import android.content.Context;

import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;
import com.evrotia.commerce.tokencoin.request.TokenCoinRequest;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends orders to the order server: a sync order (type 1) only reads the coins, an open order
 * (type 2) adds the coins earned by opening an advertised app, a commodity order (type 3) spends
 * coins. The server answers {"status":1,"data":{"integral":N,"bonus":M}} with the account's coins
 * after the order, or {"status":0,"error_code":E}; the coins are written to AccountManager.
 */
public class OrderSubmitter {

	public static final int ERROR_NETWORK = -1;

	public static final int ERROR_DATA = -2;

	private static final String ORDER_URL = "https://tokencoin.example/api/v2/order";

	private Context context;

	private com.sytadex.utils.net.a_2 httpClient;

	public OrderSubmitter(Context context, com.sytadex.utils.net.a_2 httpClient) {
		this.context = context.getApplicationContext();
		this.httpClient = httpClient;
	}

	public void submit(final Order order, final AbsOrderSubmitCallback callback) {
		// Without network nothing is sent and onFail(ERROR_NETWORK) runs at once on the caller's
		// thread.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			notifyFail(callback, order, ERROR_NETWORK);
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", ProductInfoManager.getInstance().getProductInfo().clientId);
		// Null text fields are sent as empty strings, so the form always carries every key.
		params.put("account_id", order.getId() != null ? order.getId() : "");
		params.put("type", order.getType());
		params.put("coins", order.getCoins());
		params.put("order_no", order.getOrderNo());
		params.put("description", order.getDescription() != null ? order.getDescription() : "");
		params.put("state", order.getState());
		params.put("name", order.getName() != null ? order.getName() : "");
		boolean sent = TokenCoinRequest.post(httpClient, ORDER_URL, params,
				new TokenCoinRequest.ResponseListener() {
					@Override
					public void onResponse(String body) {
						OrderSubmitter.this.onResponse(order, body, callback);
					}

					@Override
					public void onFail(int resultCode) {
						notifyFail(callback, order, ERROR_NETWORK);
					}
				});
		// When the request can't be built, post returns false and never calls the listener, so the
		// failure is reported here, once.
		if (!sent) {
			notifyFail(callback, order, ERROR_NETWORK);
			return;
		}
		LogUtils.d("tokencoin", "OrderSubmitter::submit-->" + order + ", type:" + order.getType());
	}

	private void onResponse(Order order, String body, AbsOrderSubmitCallback callback) {
		if (body == null) {
			notifyFail(callback, order, ERROR_DATA);
			return;
		}
		try {
			JSONObject json = new JSONObject(body);
			// A missing status reads as 0. The error code falls back to the status: {"status":0}
			// with no error_code gives 0, and {"status":2} gives 2.
			if (json.optInt("status") != 1) {
				notifyFail(callback, order, json.optInt("error_code", json.optInt("status")));
				return;
			}
			JSONObject data = json.optJSONObject("data");
			AccountManager accountManager = AccountManager.getInstance(context);
			// Each kind of coin is written only when the answer has it: {"data":{"integral":50}}
			// updates the integral coins and leaves the bonus coins as they are.
			if (data != null && data.has("integral")) {
				accountManager.updateIntegral(order.getId(), data.getInt("integral"));
			}
			if (data != null && data.has("bonus")) {
				accountManager.updateBonus(order.getId(), data.getInt("bonus"));
			}
			if (callback != null) {
				callback.onSuccess(order, 0);
			}
		} catch (JSONException e) {
			LogUtils.log("tokencoin", "OrderSubmitter::onResponse-->", e);
			notifyFail(callback, order, ERROR_DATA);
		}
	}

	private static void notifyFail(AbsOrderSubmitCallback callback, Order order, int errorCode) {
		if (callback != null) {
			callback.onFail(order, errorCode);
		}
	}
}
