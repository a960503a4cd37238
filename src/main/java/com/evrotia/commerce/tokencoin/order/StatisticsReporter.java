package com.evrotia.commerce.tokencoin.order;

import com.evrotia.commerce.tokencoin.util.StatisticsUtils;
import com.jb.utils.BaseApplication;

import java.util.HashMap;

/**
 * Reports to the statistics server that a part of the SDK made a server request.
 */
public class StatisticsReporter {

	private static StatisticsReporter instance;

	private StatisticsReporter() {
	}

	public static synchronized StatisticsReporter getInstance() {
		if (instance == null) {
			instance = new StatisticsReporter();
		}
		return instance;
	}

	/**
	 * @param source
	 *            the reporting class; its simple name is sent
	 * @param data
	 *            sent as text when not null
	 */
	public void report(Class source, Object data) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("source", source != null ? source.getSimpleName() : "");
		if (data != null) {
			params.put("data", String.valueOf(data));
		}
		StatisticsUtils.upload(BaseApplication.getInstance(), "request", params);
	}
}
