/*
 * Checks that opening the workspace's side drawer preloads exactly one ad unit through the SDK
 * from MobVistaSDKFactory. It then checks that MappingController resolves that unit against the
 * mapping registered on the AdMappingStandIn server started through StandInServer. Preloads are
 * counted before and after the drawer opens, so ones made during app start do not affect the
 * check. The request helper turns the callback-based mapping request into a blocking call that
 * returns either the MappingInfo or the error text.
 */
package com.jb.safebox.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;

import com.jb.safebox.LauncherActivity;
import com.jb.safebox.R;
import com.jb.safebox.main.WorkspaceLayer;
import com.jb.utils.view.ViewLayerManager;
import com.mobvista.msdk.base.mapping.MappingCallback;
import com.mobvista.msdk.base.mapping.cache.MappingCache;
import com.mobvista.msdk.base.mapping.controller.MappingController;
import com.mobvista.msdk.base.mapping.model.MappingInfo;
import com.mobvista.msdk.out.MobVistaSDKFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.AdMappingStandIn;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void openingTheDrawerPreloadsTheUnitThatTheMappingMaps() throws Exception {
        AdMappingStandIn server = new AdMappingStandIn();
        // Registers, for mode "mp" and platform id "safebox-plat", an app id, a key and a map from
        // unit id "YOUR_UNIT_ID" to value "7001"; the assertions further down read these same
        // values back.
        server.put("mp", "safebox-plat", "90210", "hidden~key", Collections.singletonMap("YOUR_UNIT_ID", "7001"));
        StandInServer.start(server);
        Context app = RuntimeEnvironment.getApplication();

        MobVistaSDKFactory.StandInSDK sdk = (MobVistaSDKFactory.StandInSDK) MobVistaSDKFactory.getMobVistaSDK();
        // Baseline count, so the check after the drawer opens counts only the preload it caused.
        int before = sdk.getPreloads().size();
        // The app's start initialised the SDK, so the preload below comes after its init.
        assertEquals("YOUR_APP_ID", sdk.getConfiguration().get(MobVistaSDKFactory.StandInSDK.KEY_APP_ID));

        // The user opens the side menu from the workspace's tool bar.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.bt_slide_bar).performClick();
        // The drawer slides open over the frames that the host draws.
        WorkspaceLayer workspace = (WorkspaceLayer) ViewLayerManager.getInstance().findView(R.id.layer_workspace);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // At most 100 frames of 16 ms, about 1.6 s of simulated time, for the drawer to open;
        // drawing each frame lets its animation advance, and if it never opens the loop just ends
        // and the count check fails.
        for (int frame = 0; frame < 100 && !workspace.isDrawerOpen(Gravity.LEFT); frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            workspace.getRootView().draw(canvas);
        }
        List<Map<String, Object>> preloads = sdk.getPreloads();
        assertEquals(before + 1, preloads.size());
        // The new preload sits at index before, right after the ones that existed already.
        Map<String, Object> preload = preloads.get(before);
        assertEquals("YOUR_UNIT_ID", preload.get("unit_id"));
        assertEquals(3, preload.get("layout_type"));

        // The SDK's mapping of that unit: served, cached, and the hidden key left as served.
        MappingInfo mapping = (MappingInfo) request(app, "safebox-plat");
        // getUnitValueById reads the "unit_id" entry of the map it is given, so the preload's own
        // parameters resolve to "7001", while an unknown id gives null below.
        assertEquals("7001", mapping.getUnitValueById(preload));
        assertEquals("90210", mapping.getAppId());
        assertEquals("hidden~key", mapping.getApiKey());
        // The mapping is also kept in MappingCache after the request, not only handed to the
        // callback.
        assertEquals("7001", MappingCache.getInstance(app).getMappingInfo().getUnitValue("YOUR_UNIT_ID"));
        assertNull(mapping.getUnitValueById(Collections.singletonMap("unit_id", "other")));

        // An app id the service does not know is an error, not a mapping.
        assertEquals("http status 404", request(app, "unknown-plat"));
    }

    /** The mapping, or the error text, that MappingController hands its callback. */
    private static Object request(Context app, String appIdPlat) throws InterruptedException {
        // Capacity 1 matches the single callback a request is expected to make; a second add on
        // the full queue would throw IllegalStateException.
        final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
        MappingController.getInstance(app).requestMapping(app, appIdPlat, "mp", new MappingCallback() {
            @Override
            public void onSuccess(MappingInfo mappingInfo) {
                result.add(mappingInfo);
            }

            @Override
            public void onError(String errorMsg) {
                result.add(errorMsg);
            }
        });
        // poll gives null if no callback arrives within 10 s, so a hang shows up as a failed
        // assertion rather than a blocked test.
        return result.poll(10, TimeUnit.SECONDS);
    }
}
