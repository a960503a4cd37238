package com.mobvista.msdk.base.mapping;

import com.mobvista.msdk.base.mapping.model.MappingInfo;

/**
 * 获取mapping数据回调
 */
public interface MappingCallback {
	/**
	 * 成功获取到mapping数据
	 * @param mappingInfo mapping对象, 包含了appId, apiKey及各广告单元id的对应关系
	 */
	void onSuccess(MappingInfo mappingInfo);
	/**
	 * 获取mapping数据失败
	 * @param errorMsg  错误描述
	 */
	void onError(String errorMsg);
}
