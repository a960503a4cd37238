/*
 * Flattens a crash report into one line of fields joined by || and hands that line to
 * StatisticsManager for upload. The fields come in a fixed order: a leading constant, the android
 * id, the time, the report type, the contact, the tag, the GoId and the channel. These are
 * followed by the app version, the IMEI, the statistics channel and fixed -1 fields, with the
 * report text last.
 */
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
	/**
	 * 0 means unset; the first send replaces it with 172, and FeedbackManager.setReportType can
	 * set it beforehand.
	 */
	public static int reportType = 0;
	
	private final static Object separator = "||";
	
    public static void sendCrashReport(Context context, String channel, String tag, String contact, String report)
    {
    	if(reportType == 0)
    	{
    		reportType = 172;
    	}
    	
    	// An empty or null contact is sent as -1, the same value the fixed -1 fields carry.
    	if(TextUtils.isEmpty(contact))
    	{
    		contact = "-1";
    	}
    	
    	// Newlines and tabs become #, so a multi-line report stays on one line; for example "at
    	// A\n\tat B" turns into "at A##at B".
    	final String flatReport = report.replaceAll("\n", "#").replaceAll("\t", "#");
    	
    	StringBuffer line = new StringBuffer();
    	
    	line.append("41");
    	line.append(separator);
    	
    	String androidId = DeviceUtils.getAndroidId(context);
    	
    	String androidIdMessage = "androidId : " + androidId;
    	DebugLogger.debug();
    	
    	line.append(androidId);
    	line.append(separator);
    	line.append(TimeUtils.getCurrentTime());
    	line.append(separator);
    	line.append(reportType);
    	line.append(separator);
    	line.append(contact);
    	line.append(separator);
    	line.append(tag);
    	line.append(separator);
    	line.append(1);
    	line.append(separator);
    	line.append(DeviceUtils.getGoId(context));
    	line.append(separator);
    	
    	line.append(channel);
    	line.append(separator); 
    	
    	int versionCode;
    	String versionName = "";
    	
    	PackageManager packageManager = context.getPackageManager();
    	
    	// If the package cannot be found, version code 0 and an empty version name are sent
    	// instead.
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
    	
    	line.append(versionCode);
    	line.append(separator);
    	
    	line.append(versionName);
    	line.append(separator);
    	
    	line.append("-1");
    	line.append(separator);
    	
    	line.append("-1");
    	line.append(separator);
    	
    	line.append("-1");
    	line.append(separator);
    	
    	// NetworkUtils.getImei gives null where the app may not read the phone state (API 29 on),
    	// where TelephonyManager.getDeviceId throws and the report would not be sent.
    	String imei = NetworkUtils.getImei(context);
    	
    	String imeiMessage = "imei : " + imei;
    	DebugLogger.info();
    	
    	line.append(imei);
    	line.append(separator);
    	
    	line.append(StatisticsManager.getChannel(context));
    	line.append(separator);
    	
    	line.append("-1");
    	line.append(separator);
    	
    	line.toString();
    	DebugLogger.info();
    	
    	// The report text goes last, with no trailing separator.
    	line.append(flatReport);
    	
    	StatisticsManager.getInstance(context).uploadData(line.toString());
    }
}
