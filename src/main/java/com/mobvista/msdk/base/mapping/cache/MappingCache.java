/*
 * Stores the mapping JSON in the "mobvista" shared preferences under "mapping_info" and keeps a
 * parsed copy in the static cachedInfo. getMappingInfo prefers the in-memory copy and falls back
 * to the stored JSON. It returns the mapping only while it is younger than the timeout in the
 * Setting for its appId; otherwise it returns null, meaning a fresh request is needed.
 * saveMappingInfo updates both copies.
 */
package com.mobvista.msdk.base.mapping.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mobvista.msdk.base.mapping.model.MappingInfo;
import com.mobvista.msdk.base.utils.LogUtil;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;

/**
 * 用于缓存Mapping数据
 */
public class MappingCache {

	private static MappingCache instance = null;
	private Context context = null;
	/**
	 * Static and shared by every caller. Only saveMappingInfo assigns it.
	 */
	public static MappingInfo cachedInfo;
	
	/**
	 * The context from the first call is kept; contexts passed later are ignored.
	 */
	public static MappingCache getInstance(Context context) {
		if (instance == null) {
			synchronized(MappingCache.class) {
				if (instance == null) {
					instance = new MappingCache(context);
				}
			}
		}
		return instance;
	}
	
	private MappingCache(Context context) {
		this.context = context;
	}
	
	/**
	 * 获取mapping数据
	 * @return	mapping对象
	 */
	public final MappingInfo getMappingInfo(){
		// mapping数据超过配置的有效期后，不返回缓存数据
		boolean needRequest = true;
		if(context != null){
			MappingInfo mappingInfo = null;
			if(cachedInfo != null){
				mappingInfo = cachedInfo;
			}
			SharedPreferences sp = context.getSharedPreferences("mobvista", Context.MODE_PRIVATE);
			
			if(mappingInfo == null){
				mappingInfo = MappingInfo.fromJson(sp.getString("mapping_info", ""));
			}
			if(mappingInfo != null) {
				SettingManager.getInstance();
				Setting config = SettingManager.getSetting(mappingInfo.getAppId());
				if(config != null){
					long timeout =  config.getMappingTimeout();

					long currentTime = System.currentTimeMillis() ;
					long mappingRequestTime = mappingInfo.getRequestTime();

					// 是否需要从网络请求新的mapping
					boolean isTimeOut = ( currentTime >= mappingRequestTime + timeout * 1000);
					if(isTimeOut){
						needRequest = true;
						LogUtil.d("MappingManager", "mappingInfo timeout or not exists");
					}else{
						needRequest = false;
						LogUtil.d("MappingManager", "mappingInfo  nexttime is not ready " + " [" + "mappingRequestTime= " + 
										(mappingRequestTime + timeout * 1000) + " currentTime = " + currentTime+ "]");
					}
				} else {
					// Without a Setting for this appId there is no timeout, so the cached value is
					// treated as expired.
					needRequest = true;
					LogUtil.d("MappingManager", "mappingInfo timeout or not exists");
				}
			}
			if(!needRequest){
				return mappingInfo;
			}
		}
		
		// Also reached when context is null.
		return null;
	}
	
	/**
	 * 存储mapping数据
	 * @param mappingString  json格式的mapping数据
	 */
	public final void saveMappingInfo(String mappingString){
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences("mobvista", Context.MODE_PRIVATE);
			
			//不会存储空字符串
			if(!TextUtils.isEmpty(mappingString)){
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("mapping_info", mappingString);
				editor.commit();
			}
			// This runs even for empty input. fromJson("") gives null, so the memory copy is
			// cleared while the preferences keep the previous JSON, and getMappingInfo falls back
			// to that stored JSON.
			cachedInfo = MappingInfo.fromJson(mappingString);
		}
	}
}
