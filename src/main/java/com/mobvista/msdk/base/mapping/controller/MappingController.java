/*
 * Sends a mapping request to CommonConst.MAPPING_URL with the encoded "app_id_plat" and the "mp"
 * platform as parameters. A MappingResponseHandler caches the reply and reports it to the caller's
 * callback. If appId_plat is empty, nothing is sent and the callback is never called.
 */
package com.mobvista.msdk.base.mapping.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.common.net.RequestParams;
import com.mobvista.msdk.base.mapping.MappingCallback;
import com.mobvista.msdk.base.mapping.request.MappingRequest;
import com.mobvista.msdk.base.utils.EncodeUtil;

/**
 * 处理mapping请求
 */
public class MappingController {

	private static MappingController instance = null;
	/**
	 * Package-private so MappingResponseHandler can reach the cache through it. This is the
	 * context from the first getInstance call, not the ctx passed to requestMapping.
	 */
	Context context = null;
	
	private MappingController(Context ctx){
		this.context = ctx;
	}
	
	public static MappingController getInstance(Context ctx){
		if (instance == null) {
			synchronized(MappingController.class){
				if (instance == null) {
					instance = new MappingController(ctx);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 请求mapping数据
	 * @param ctx         上下文
	 */
	public final void requestMapping(Context ctx, String appId_plat, String platform, MappingCallback mpcb) {
		MappingRequest mappingRequest = new MappingRequest(ctx);
        
        // 获取http请求参数
        RequestParams requestParams = new RequestParams();
        if(!TextUtils.isEmpty(appId_plat)){
       	 // Only app_id_plat is encoded; platform is sent as given.
       	 requestParams.add("app_id_plat", EncodeUtil.encode(appId_plat));
       	 requestParams.add("mp", platform);
       	 mappingRequest.request(CommonConst.MAPPING_URL, requestParams, new MappingResponseHandler(this, mpcb));
        }else{
       	 Log.e("MappingController", "appIdPlat for null");
        }
	}
}
