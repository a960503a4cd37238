package com.sytadex.go.feedback.crash;

import android.content.Context;

/**
 * What crash reporting was set up with (FeedbackManager.init): the context, the folder that
 * reports are written to (ends in "/"), the product id, the channel, and the handler in place.
 */
public final class CrashConfig
{
	private static CrashConfig instance;
	
	public Context context;
	public String reportPath;
	public String appId;
	public String channel;
	public CrashHandler crashHandler;
	
	/**
	 * Extra text stored with each report, or null for none.
	 */
	public String customData;
	
	public static synchronized CrashConfig getInstance()
	{
		if (instance == null) {
			instance = new CrashConfig();
		}
		return instance;
	}
	
	private CrashConfig()
	{
	}
}
