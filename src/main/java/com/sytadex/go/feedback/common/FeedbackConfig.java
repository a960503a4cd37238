package com.sytadex.go.feedback.common;

import android.content.Context;
import android.content.res.AssetManager;

/**
 * Settings of the feedback module: the application context, its assets (layouts, texts and images
 * of the crash dialog, under "feedback/"), and whether a crash report is sent at once.
 */
public final class FeedbackConfig
{
	public static Context context;
	
	public static AssetManager assetManager;
	
	/**
	 * When true, a crash report is sent at once, without asking the user; by default the user is
	 * asked first (CrashReportDialog).
	 */
	public static boolean directSend = false;
	
	public static synchronized void init(Context ctx)
	{
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		assetManager = context.getAssets();
	}
}
