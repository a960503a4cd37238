/*
 * Holds one mapping reply: appId, decoded apiKey, a table from unit ids to mapped unit ids, and
 * the request time. fromJson is the only place that fills these fields. The class is Serializable
 * so it can travel as an Intent extra, as MappingBroadCast reads it.
 */
package com.mobvista.msdk.base.mapping.model;

import android.text.TextUtils;

import com.mobvista.msdk.base.utils.EncodeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * mapping数据对象
 */
public final class MappingInfo implements Serializable {
	/**
	 * Milliseconds, taken from "current_time"; 0 if that key is absent.
	 */
	private long requestTime;
	private String appId;
	private String apiKey;
	/**
	 * Raw String-to-String map. It stays null when the JSON has no "unitMapping" object.
	 */
	private Map unitMapping;
	
	/**
	 * 获取请求时间
	 * @return 请求时间
	 */
	public final long getRequestTime() {
		return requestTime;
	}
	/**
	 * 获取mapping方的appId
	 * @return mapping方的appId
	 */
	public final String getAppId() {
		return appId;
	}
	/**
	 * 获取mapping方的apiKey
	 * @return mapping方的apiKey
	 */
	public final String getApiKey() {
		return apiKey;
	}
	/**
	 * 获取unitId的mapping对应表
	 * @return unitId的mapping对应表
	 */
	public final Map getUnitMapping() {
		return unitMapping;
	}
	/**
	 * 通过unitId获取对应的unitId
	 * @param key  unitId
	 * @return 对应的unitId
	 */
	public final String getUnitValue(String key) {
		// Returns null when the map is absent, the key is unmapped, or the value is empty.
		String value = unitMapping == null ? null : (String) unitMapping.get(key);

		if (TextUtils.isEmpty(value)) {
			return null;
		}
		return value;
	}

	/**
	 * 通过unitId获取对应的unitId
	 * @param unitIdMap 包含"unit_id"的数据对象
	 * @return 对应的unitId
	 */
	@SuppressWarnings("rawtypes")
	public final String getUnitValueById(Map unitIdMap) {
		// Unlike getUnitValue, this reads the key from the "unit_id" entry of the given map. A
		// missing "unit_id" or an unmapped id gives null.
		if(unitIdMap != null && unitIdMap.containsKey("unit_id")){
			String unitId = (String) unitIdMap.get("unit_id");
			if(unitMapping != null && unitMapping.containsKey(unitId)){
				return (String) unitMapping.get(unitId);
			}else{
				return null ;
			}
		}else{
			return null ;
		}
	}
	
	public static MappingInfo fromJson(String jsonString) {
		MappingInfo mappingObj = null;
		// Null or empty input returns null. Any other text returns an object, even if parsing
		// throws; fields not reached before the exception keep their defaults.
		if (!TextUtils.isEmpty(jsonString)) {
			mappingObj = new MappingInfo();
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				
				// optString returns "" for missing keys, and the empty checks below then leave the
				// field null.
				String appId = jsonObject.optString("appIdMv");
                String apiKey = jsonObject.optString("apiKeyMv");


                if(!TextUtils.isEmpty(appId)){
                	mappingObj.appId = appId;
                }
                if(!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(apiKey)) {
                	// The JSON holds the key in encoded form; the field keeps the decoded value.
                	mappingObj.apiKey = EncodeUtil.decode(apiKey);
                }
                
                // unit mapping data opt
                JSONObject unitMapString = jsonObject.optJSONObject("unitMapping");
                if(unitMapString != null) {
                	Map unitMap = new HashMap();
                	Iterator iterator = unitMapString.keys();
                	while (iterator.hasNext()) {
                		String key = (String) iterator.next();
                		// A non-string value throws ClassCastException, which the catch below
                		// handles; unitMapping and requestTime are then never assigned.
                		String unitValue = (String) unitMapString.get(key);
                		// Entries with an empty key or value are dropped, e.g. {"a":"x","b":""}
                		// becomes {a=x}.
                		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(unitValue)){
                			unitMap.put(key, unitValue);
                		}
                	}
                	mappingObj.unitMapping = unitMap;
                }
                // 请求时间
    			mappingObj.requestTime = jsonObject.optLong("current_time");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mappingObj;
	}
}
