/*
 * Handles the JSON reply to a mapping request. It stamps the reply with the local receipt time,
 * parses it into a MappingInfo, saves the stamped JSON through MappingCache, and then reports the
 * result to the callback. A request failure goes straight to onError and leaves the cache
 * untouched.
 */
package com.mobvista.msdk.base.mapping.controller;

import android.text.TextUtils;

import com.mobvista.msdk.base.common.net.handler.JsonResponseHandler;
import com.mobvista.msdk.base.mapping.MappingCallback;
import com.mobvista.msdk.base.mapping.cache.MappingCache;
import com.mobvista.msdk.base.mapping.model.MappingInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理mapping请求结果的回调类
 */
final class MappingResponseHandler extends JsonResponseHandler {
	
	final MappingController controller;
	final MappingCallback callback;
	MappingResponseHandler(MappingController controller, MappingCallback callback) {
		this.controller = controller;
		this.callback = callback;
	}
	
	@Override
	public final void onSuccess(JSONObject jsonObject){
		if (!TextUtils.isEmpty(jsonObject.toString())) {
       	  try {
	        	 // Stamping before parsing and saving means both the returned object and the
	        	 // cached JSON get this requestTime, which MappingCache counts its timeout from.
	        	 jsonObject.put("current_time", System.currentTimeMillis());
	        	 
	        	 MappingInfo mappingObj = MappingInfo.fromJson(jsonObject.toString());
	        	 // fromJson returns an object for any non-empty text, even when parsing partly
	        	 // fails, so its fields may still be null here.
	        	 if (mappingObj != null) {
	        		// 缓存mapping数据
	                 MappingCache.getInstance(controller.context).saveMappingInfo(jsonObject.toString());
	                 if (callback != null) {
	                	 callback.onSuccess(mappingObj);
	                 }
	        	 } else {
	        		 callback.onError("mapping object parse error");
	        	 }
	         } catch (JSONException e) {
	        	 e.printStackTrace();
	         }
		}
	}
	
	@Override
	public final void onFailed(String errorMsg){
		if (callback != null) {
			// errorMsg is passed through unchanged.
			callback.onError(errorMsg);
		}
	}
}
