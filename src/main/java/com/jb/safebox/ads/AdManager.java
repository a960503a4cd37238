/*
 * Configures the ad SDK and asks it to preload ads. Both methods take the SDK object from its
 * factory: init passes it a configuration map built from the app id and key, together with the
 * context, and loadAd hands it a preload map that names a layout type and an ad unit.
 */
package com.jb.safebox.ads;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Initializes the ad SDK and preloads ads.
 */
public class AdManager {
    public static void init(Context context) {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, String> map = sdk.getMVConfigurationMap("YOUR_APP_ID", "YOUR_APP_KEY");
        sdk.init(map, context);
    }

    public static void loadAd() {

        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        preloadMap.put("layout_type", 3);
        preloadMap.put("unit_id", "YOUR_UNIT_ID");
        sdk.preload(preloadMap);
    }
}
