// Stands in for the Mobvista ad SDK's entry interface (com.mobvista.msdk.MobVistaSDK): the
// configuration map, init and ad preloading. com.mobvista.msdk.out.MobVistaSDKFactory gives the
// instance.
package com.mobvista.msdk;

import android.content.Context;

import java.util.Map;

public interface MobVistaSDK {

	/**
	 * The map that init takes, holding the app id and the app key.
	 */
	Map<String, String> getMVConfigurationMap(String appId, String appKey);

	void init(Map<String, String> configuration, Context context);

	/**
	 * Asks for the ads of one unit ("unit_id") in a layout ("layout_type") ahead of showing them.
	 */
	void preload(Map<String, Object> preloadMap);
}
