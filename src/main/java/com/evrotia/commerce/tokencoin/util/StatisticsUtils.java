package com.evrotia.commerce.tokencoin.util;

import android.content.Context;

import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.manager.HttpClientFactory;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;
import com.evrotia.commerce.tokencoin.request.TokenCoinRequest;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.NetworkUtils;

import java.util.HashMap;

/**
 * Sends the offer wall's statistics events to the statistics server, each as one request with
 * the event name, the product, the coin account and the event's own values. Results are only
 * logged; an event without network is dropped.
 */
public class StatisticsUtils {

	private static final String STATISTICS_URL = "https://tokencoin.example/api/v2/statistics";

	/**
	 * Ads that came into view.
	 * 
	 * @param adIds
	 *            the ad ids joined with "#", such as "12#15#20"
	 */
	public static void statAdsShown(Context context, String adIds, String advPosId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ad_ids", adIds);
		params.put("adv_pos_id", advPosId);
		upload(context, "ads_shown", params);
	}

	/**
	 * The user opened the offer wall, wanting the named commodity ("" for none).
	 */
	public static void statEnterIntegralwall(Context context, String advPosId, String productName) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("adv_pos_id", advPosId);
		params.put("product_name", productName != null ? productName : "");
		upload(context, "enter_integralwall", params);
	}

	public static void upload(Context context, final String event, HashMap<String, Object> params) {
		if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		HashMap<String, Object> all = new HashMap<String, Object>(params);
		all.put("event", event);
		all.put("client_id", ProductInfoManager.getInstance().getProductInfo().clientId);
		String accountId = AccountManager.getInstance(context).getInfo().getAccountId();
		all.put("account_id", accountId != null ? accountId : "");
		all.put("time", System.currentTimeMillis());
		TokenCoinRequest.post(HttpClientFactory.getHttpClient(context), STATISTICS_URL, all,
				new TokenCoinRequest.ResponseListener() {
					@Override
					public void onResponse(String body) {
						LogUtils.d("tokencoin", "StatisticsUtils::upload-->" + event + " sent");
					}

					@Override
					public void onFail(int resultCode) {
						LogUtils.d("tokencoin", "StatisticsUtils::upload-->" + event
								+ " failed:" + resultCode);
					}
				});
	}
}
