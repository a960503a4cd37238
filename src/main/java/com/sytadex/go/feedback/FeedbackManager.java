/*
 * Lazily created singleton that wires up crash reporting. init copies the application context,
 * report folder, app id and channel into the shared CrashConfig, sets up FeedbackConfig and
 * installs a CrashHandler. setReportType overrides the type number that CrashReportSender puts in
 * each report.
 */
package com.sytadex.go.feedback;

import android.content.Context;

import com.sytadex.go.feedback.common.FeedbackConfig;
import com.sytadex.go.feedback.crash.CrashConfig;
import com.sytadex.go.feedback.crash.CrashHandler;
import com.sytadex.go.feedback.crash.CrashReportSender;

public class FeedbackManager
{
	private static FeedbackManager instance;
	
	public boolean initialized;
	
	public static FeedbackManager getInstance()
	{
		if(instance == null)
		{
			instance = new FeedbackManager();
		}
		
		return instance;
	}
	
	private FeedbackManager()
	{
		initialized = false;
	}
	
	public void init(Context context, String reportPath, String appId, String channel)
	{
		CrashConfig crashConfig = CrashConfig.getInstance();
		
		crashConfig.context = context.getApplicationContext();
		crashConfig.reportPath = reportPath;
		crashConfig.appId = appId;
		crashConfig.channel = channel;
		
		FeedbackConfig.init(context);
		
		if (crashConfig.context == null) {
			throw new RuntimeException("not call init method !!!");
		}
		
		// Only the first init builds a CrashHandler, so later calls update CrashConfig but the
		// handler keeps its original app id and channel.
		if (crashConfig.crashHandler == null) {
			crashConfig.crashHandler = new CrashHandler(crashConfig.context, crashConfig.appId,
					crashConfig.channel);
		}
	}
	
	public void setReportType(int reportType)
	{
		CrashReportSender.reportType = reportType;
	}
}
