/*
 * Listens for a "mapping_SUCCESS" broadcast that carries a serialized MappingInfo under
 * "mappObject" and passes it to the callback given at registration. register creates at most one
 * receiver per Context key and records it in a static map. When a broadcast with a usable payload
 * arrives, the callback runs and the receiver for that context is then removed from the map and
 * unregistered.
 */
package com.mobvista.msdk.base.mapping.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.mobvista.msdk.base.mapping.MappingCallback;
import com.mobvista.msdk.base.mapping.model.MappingInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 接收mapping数据广播
 */
public class MappingBroadCast extends BroadcastReceiver {
	
	private MappingCallback callback;
	
	private MappingBroadCast(MappingCallback callback) {
		this.callback = callback;
	}
	
    /**
     * Keyed by the Context passed to register. While an entry exists, another register call with
     * the same context is ignored and its callback is never stored.
     */
    private static Map receivers = new HashMap();

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
        	return;
        }
        
		if ("mapping_SUCCESS".equals(action)) {
			try {
				MappingInfo mpObject = (MappingInfo) intent.getSerializableExtra("mappObject");
				// A null payload or a null callback leaves the receiver registered, so it can
				// still react to a later broadcast.
				if (mpObject != null && callback != null) {
					callback.onSuccess(mpObject);
					// Unregistering happens after the callback, so if onSuccess throws, the catch
					// below skips this step and the receiver stays registered.
					MappingBroadCast receiver = (MappingBroadCast) receivers.remove(context);
					if (receiver != null) {
						context.unregisterReceiver(receiver);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    public static void register(Context cxt, MappingCallback callback) {
        if (!receivers.containsKey(cxt)) {
        	MappingBroadCast receiver = new MappingBroadCast(callback);
            IntentFilter filter = new IntentFilter();
            filter.addAction("mapping_SUCCESS");
            // The mapping comes only from the app itself: the receiver is not exported, and
            // before API 33 a sender must hold the app's own signature permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                cxt.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                cxt.registerReceiver(receiver, filter, cxt.getPackageName() + ".permission.MAPPING", null);
            }
            receivers.put(cxt, receiver);
        }
    }
}
