/*
 * Builds and sends the signed registration request that exchanges a gmail for an account id.
 * sendAccountRequest creates the request on the server URL and fills client_id, username, a JSON
 * device description and type. It signs those four with computeHmac, sets request options and
 * hands the request to the supplied client. A null gmail sends nothing and reports failure
 * straight to the response handler; a request that could not be created is only logged.
 */
package com.evrotia.commerce.tokencoin.account;

import android.content.Context;
import android.os.Build;

import com.sytadex.utils.net.a_2;
import com.sytadex.utils.net.e_2;
import com.jb.utils.AppUtils;
import com.jb.utils.NetworkUtils;
import com.jb.ga0.commerce.util.LogUtils;
import com.evrotia.commerce.tokencoin.manager.ProductInfoManager;
import com.evrotia.commerce.tokencoin.util.HmacUtil;
import com.evrotia.commerce.tokencoin.util.NetworkTypeUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构建网络请求的参数
 */
public class AccountHttpRequest {

	/**
	 * Sent as the type parameter and covered by the signature; nothing here changes it from "2".
	 */
	private String type = "2";

	/**
	 * Collects device and app details into a flat JSONObject whose string form becomes the device
	 * parameter. A null context returns null. A JSONException while filling only prints its trace,
	 * so a partly filled object is still returned.
	 */
	private static JSONObject buildDeviceJson(Context context) {
		JSONObject json = null;
		//非法参数检查
		if (context == null) {
			return null;
		}
		//构建json
		json = new JSONObject();
		try {
			json.put("aid", NetworkUtils.getAid(context));
			json.put("goid", com.sytadex.go.gostaticsdk.f.e.e(context));
			json.put("imsi", com.jb.ga0.commerce.util.b.b.h(context));
			json.put("imei", NetworkUtils.getImei(context));
			json.put("api_level", Build.VERSION.SDK_INT);
			json.put("phone_model", Build.MODEL);
			json.put("lang", Locale.getDefault().getLanguage().toLowerCase());
			json.put("country", NetworkUtils.getCountry(context).toUpperCase());
			json.put("net_type", NetworkTypeUtil.getNetType(context));
			//system version
			json.put("system_version", Build.VERSION.RELEASE);
			//market
			json.put("market_available", AppUtils.isMarketInstalled(context) ? 1 : 0);
			//channel
			json.put("channel", com.sytadex.go.gostaticsdk.StatisticsManager.getChannel(context));
			//rom
			json.put("rom", "");
			//resolution
			json.put("resolution", "");

			json.put("vcode", AppUtils.getVersionCode(context));
			//vname
			json.put("vname", AppUtils.getVersionName(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 根据gmail向服务器端请求account
	 * 
	 * @param context
	 * @param gmail
	 * @param httpAdapter
	 * @param responseHandler
	 */
	public void sendAccountRequest(Context context, String gmail, a_2 httpAdapter,
			e_2 responseHandler) {

		com.sytadex.utils.net.d.a httpRequest = null;

		try {
			httpRequest = new com.sytadex.utils.net.d.a(
					NetworkUtils.serverUrl("https://accounts.example/api/v2/register"), responseHandler);
		} catch (Exception e) {
			LogUtils.e("tokencoin",
					"AccountHttpRequest::requestAccountId-->(error, " + (e != null ? e.getMessage()
							: "==") + ")");
		}

		if (null != httpRequest) {
			HashMap<String, Object> params = new HashMap<String, Object>();

			params.put("client_id", ProductInfoManager.getInstance().getProductInfo().clientId);

			if (gmail == null) {
				if (responseHandler != null) {
					LogUtils.d("alder", "帐号为空无需请求服务器");
					// With AccountHttpCallback as the handler, a null request with code 0 ends in
					// notifyFail, so the caller still hears back.
					responseHandler.a(null, 0);
				}
			} else {
				params.put("username", gmail);
				params.put("device", buildDeviceJson(context).toString());
				params.put("type", type);
				// The signature covers exactly these four keys, so they must already be in params;
				// a parameter added without listing it here is sent unsigned.
				params.put(
						"hmac",
						computeHmac(context, params, new String[] { "client_id", "username",
								"device", "type" }));

				httpRequest.a(params);
				httpRequest.d(1);
				//连接超时
				httpRequest.b(10000);
				httpRequest.c(10);

				//是否需要gzip压缩
				httpRequest.a(new com.jb.ga0.commerce.util.b.a(false, false));
				//失败重试3次
				httpRequest.a(3);
				//异步调用http请求
				httpAdapter.a(httpRequest);
			}
		} else {
			LogUtils.e("tokencoin",
					"AccountHttpRequest::requestAccountId-->error, httpRequest is null)");
		}
	}

	/**
	 * 加上了必要参数，计算加密串
	 */
	protected String computeHmac(Context context, HashMap<String, Object> params, String[] keys) {
		String hmac = "";
		// Sorting fixes the signed order however callers list the keys, and it reorders the
		// caller's array in place. Example: client_id, username, device, type becomes client_id,
		// device, type, username, giving client_id=C#device=D#type=2#username=U#, then the
		// product's secretKey, before HmacUtil.compute.
		Arrays.sort(keys);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			Object v = params.get(key);
			// A key absent from params is still signed, as key= with an empty value, rather than
			// skipped.
			if (v == null) {
				v = "";
			}
			String value = v.toString();
			if (value == null) {
				value = "";
			}
			if (i > 0) {
				buffer.append("#");
			}
			buffer.append(key).append("=").append(value);
		}
		String key = ProductInfoManager.getInstance().getProductInfo().secretKey;
		buffer.append("#").append(key);

		hmac = HmacUtil.compute(buffer.toString());

		LogUtils.d("tokencoin", "[::getHmac] after hmac:" + hmac);

		return hmac;
	}

}
