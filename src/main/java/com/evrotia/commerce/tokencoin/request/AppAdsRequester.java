package com.evrotia.commerce.tokencoin.request;

import android.content.Context;

import com.evrotia.commerce.tokencoin.account.AccountManager;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.manager.IntegralWallSettings;
import com.evrotia.commerce.tokencoin.manager.ProductInfo;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;
import com.jb.ga0.commerce.util.LogUtils;
import com.jb.utils.AppUtils;
import com.jb.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the offer wall's ad list from the ad server, and keeps the last good answer as a cache.
 * The server answers {"status":1,"data":{"ads":[{package_name, app_name, map_id, ad_id,
 * ad_pos_id, icon_url, coin, rating, app_size, download_count}, ...]}}.
 */
public class AppAdsRequester {

	public interface AppAdsRequestListener {

		void onAppAdsRequestStart();

		void onAppAdsRequestSuccess(List adInfoList);

		void onAppAdsRequestFail(int errCode);
	}

	public static final int ERROR_NETWORK = -1;

	public static final int ERROR_DATA = -2;

	private static final String ADS_URL = "https://tokencoin.example/api/v2/ads";

	private static final String CACHE_KEY = "app_ads_cache";

	private Context context;

	private com.sytadex.utils.net.a_2 httpClient;

	public AppAdsRequester(Context context, com.sytadex.utils.net.a_2 httpClient) {
		this.context = context.getApplicationContext();
		this.httpClient = httpClient;
	}

	/**
	 * The listener hears the start at once, and later the list or the failure, on the network
	 * thread. Without network the failure (ERROR_NETWORK) comes at once.
	 */
	public void requestAppAds(final AppAdsRequestListener listener) {
		listener.onAppAdsRequestStart();
		if (!NetworkUtils.isNetworkAvailable(context)) {
			listener.onAppAdsRequestFail(ERROR_NETWORK);
			return;
		}
		ProductInfo product = ProductInfoManager.getInstance().getProductInfo();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("client_id", product.clientId);
		params.put("adv_pos_id", product.advPosId);
		String accountId = AccountManager.getInstance(context).getInfo().getAccountId();
		params.put("account_id", accountId != null ? accountId : "");
		params.put("lang", NetworkUtils.getLanguage(context));
		params.put("country", NetworkUtils.getCountry(context));
		params.put("vcode", AppUtils.getVersionCode(context));
		boolean sent = TokenCoinRequest.post(httpClient, ADS_URL, params,
				new TokenCoinRequest.ResponseListener() {
					@Override
					public void onResponse(String body) {
						AppAdsRequester.this.onResponse(body, listener);
					}

					@Override
					public void onFail(int resultCode) {
						listener.onAppAdsRequestFail(ERROR_NETWORK);
					}
				});
		if (!sent) {
			listener.onAppAdsRequestFail(ERROR_NETWORK);
		}
	}

	private void onResponse(String body, AppAdsRequestListener listener) {
		List list = parse(body);
		if (list == null) {
			listener.onAppAdsRequestFail(ERROR_DATA);
			return;
		}
		IntegralWallSettings.getInstance(context).getPreferences().putString(CACHE_KEY, body);
		listener.onAppAdsRequestSuccess(list);
	}

	/**
	 * The list of the last good answer, or null when there is none.
	 */
	public static List getCachedAppAds(Context context) {
		return parse(IntegralWallSettings.getInstance(context).getPreferences().getString(CACHE_KEY));
	}

	/**
	 * Null for a body that is no good answer; entries without a package are skipped.
	 */
	private static List parse(String body) {
		if (body == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			if (json.optInt("status") != 1) {
				return null;
			}
			JSONObject data = json.optJSONObject("data");
			JSONArray ads = data != null ? data.optJSONArray("ads") : null;
			List list = new ArrayList();
			if (ads != null) {
				for (int i = 0; i < ads.length(); i++) {
					AppAdDataBean bean = AppAdDataBean.fromJson(ads.optJSONObject(i));
					if (bean != null) {
						list.add(bean);
					}
				}
			}
			return list;
		} catch (JSONException e) {
			LogUtils.log("tokencoin", "AppAdsRequester::parse-->", e);
			return null;
		}
	}
}
