package com.sytadex.go.feedback.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jb.utils.NetworkUtils;
import com.sytadex.go.feedback.util.DebugLogger;
import com.sytadex.go.gostaticsdk.utils.DeviceUtils;
import com.sytadex.go.gostaticsdk.utils.TimeUtils;
import com.sytadex.go.gostaticsdk.StatisticsManager;

public final class CrashReportSender
{
	public static int reportType = 0;
	
	private final static Object separator = "||";
	
    public static void sendCrashReport(Context context, String channel, String stackTrace, String uid, String report)
    {
    	if(reportType == 0)
    	{
    		reportType = 172;
    	}
    	
    	if(TextUtils.isEmpty(uid))
    	{
    		uid = "-1";
    	}
    	
    	final int hiddenType = reportType;
    	final String hiddenTag = stackTrace;
    	final String hiddenEmail = uid;
    	final String hiddenReport = report.replaceAll("\n", "#").replaceAll("\t", "#");
    	
    	StringBuffer urlBuilder = new StringBuffer();
    	
    	urlBuilder.append("41");
    	urlBuilder.append(separator);
    	
    	String androidId = DeviceUtils.getAndroidId(context);
    	
    	String androidIdMessage = "androidId : " + androidId;
    	DebugLogger.debug();
    	
    	urlBuilder.append(androidId);
    	urlBuilder.append(separator);
    	urlBuilder.append(TimeUtils.getCurrentTime());
    	urlBuilder.append(separator);
    	urlBuilder.append(hiddenType);
    	urlBuilder.append(separator);
    	urlBuilder.append(hiddenEmail);
    	urlBuilder.append(separator);
    	urlBuilder.append(hiddenTag);
    	urlBuilder.append(separator);
    	urlBuilder.append(1);
    	urlBuilder.append(separator);
    	urlBuilder.append(DeviceUtils.getGoId(context));
    	urlBuilder.append(separator);
    	
    	urlBuilder.append(channel);
    	urlBuilder.append(separator); 
    	
    	int versionCode;
    	String versionName = "";
    	
    	PackageManager packageManager = context.getPackageManager();
    	
    	try
    	{
    		PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    		
    		versionCode = packageInfo.versionCode;
    		versionName = packageInfo.versionName;
    	}
    	catch (PackageManager.NameNotFoundException e)
    	{
    		e.printStackTrace();
    		
    		versionCode = 0;
    	}
    	
    	urlBuilder.append(versionCode);
    	urlBuilder.append(separator);
    	
    	urlBuilder.append(versionName);
    	urlBuilder.append(separator);
    	
    	urlBuilder.append("-1");
    	urlBuilder.append(separator);
    	
    	urlBuilder.append("-1");
    	urlBuilder.append(separator);
    	
    	urlBuilder.append("-1");
    	urlBuilder.append(separator);
    	
    	// NetworkUtils.getImei gives null where the app may not read the phone state (API 29 on),
    	// where TelephonyManager.getDeviceId throws and the report would not be sent.
    	String imei = NetworkUtils.getImei(context);
    	
    	String imeiMessage = "imei : " + imei;
    	DebugLogger.info();
    	
    	urlBuilder.append(imei);
    	urlBuilder.append(separator);
    	
    	urlBuilder.append(StatisticsManager.getChannel(context));
    	urlBuilder.append(separator);
    	
    	urlBuilder.append("-1");
    	urlBuilder.append(separator);
    	
    	urlBuilder.toString();
    	DebugLogger.info();
    	
    	urlBuilder.append(hiddenReport);
    	
    	StatisticsManager.getInstance(context).uploadData(urlBuilder.toString());
    }
}
