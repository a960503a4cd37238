// Stands in for the Mobvista ad SDK's factory (com.mobvista.msdk.out.MobVistaSDKFactory): one SDK
// instance that keeps its configuration and the preload requests made to it. It serves no ads:
// the ad server is not part of this build.
package com.mobvista.msdk.out;

import android.content.Context;
import android.util.Log;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.base.controller.SDKController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobVistaSDKFactory {

	private static MobVistaSDK sdk;

	public static synchronized MobVistaSDK getMobVistaSDK() {
		if (sdk == null) {
			sdk = new StandInSDK();
		}
		return sdk;
	}

	/**
	 * Keeps the configuration given to init and each preload request, in order.
	 */
	public static final class StandInSDK implements MobVistaSDK {

		public static final String KEY_APP_ID = "appId";
		public static final String KEY_APP_KEY = "appKey";

		private Map<String, String> configuration;
		private final List<Map<String, Object>> preloads = new ArrayList<Map<String, Object>>();

		@Override
		public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(KEY_APP_ID, appId);
			map.put(KEY_APP_KEY, appKey);
			return map;
		}

		@Override
		public synchronized void init(Map<String, String> configuration, Context context) {
			this.configuration = configuration;
			SDKController.getInstance().init(context);
		}

		@Override
		public synchronized void preload(Map<String, Object> preloadMap) {
			Log.d("MobVistaSDK", "preload " + preloadMap + (configuration == null ? " before init" : ""));
			preloads.add(preloadMap);
		}

		public synchronized Map<String, String> getConfiguration() {
			return configuration;
		}

		public synchronized List<Map<String, Object>> getPreloads() {
			return new ArrayList<Map<String, Object>>(preloads);
		}
	}
}
