/*
 * Becomes the process-wide uncaught-exception handler as soon as it is constructed, and turns any
 * crash into a report. The stack trace, device data from DeviceInfo and optional custom data from
 * CrashConfig are gathered into a Properties. Unless FeedbackConfig.directSend is set, the report
 * is written to a file and a notification opens CrashReportDialog with that file's name. Otherwise
 * the report goes straight to CrashReportSender. Either way the process is then killed.
 */
package com.sytadex.go.feedback.crash;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

import org.json.JSONObject;

import com.sytadex.go.feedback.user.UserInfo;
import com.sytadex.go.feedback.common.FeedbackConfig;
import com.sytadex.go.feedback.common.ResourceHelper;
import com.sytadex.go.feedback.util.CrashFileWriter;
import com.sytadex.go.feedback.util.DeviceInfo;

public final class CrashHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * Fixed id shared with CrashReportDialog, which cancels this notification when it opens; each
	 * new crash replaces the previous notification.
	 */
	public static final int notificationId = "CrashReport".hashCode();
	
	private String channel;
	private String appId;
	
	private Context context;
	private int iconId;
	
	private String appLabel;
	
	public CrashHandler(Context context, String appId, String channel) {
		this.context = context;
		this.appId = appId;
		this.channel = channel;

		// Installed before the package lookup, so the handler is active even if that lookup fails;
		// iconId then stays 0 and appLabel stays null.
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		try {
			PackageManager packageManager = this.context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.context.getPackageName(), 0);
			
			iconId = applicationInfo.icon;
			appLabel = (String)packageManager.getApplicationLabel(applicationInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		try
		{
			final Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			
			// The message is written ahead of the trace; a null message is written as the text
			// null.
			printWriter.append(throwable.getMessage());
			throwable.printStackTrace(printWriter);
			
			String stacktrace = result.toString();
			Properties props = new Properties();
			props.put("stack_trace_key", stacktrace);
			
			JSONObject devicesData = DeviceInfo.getDeviceData(context, appId, channel);
			props.put("devicesData", devicesData.toString());

			String customData = CrashConfig.getInstance().customData;
			
			if (!TextUtils.isEmpty(customData)) {
				props.put("CustomData", customData);
			}
			
			// Notification path: the report survives the kill on disk and is sent only if the user
			// agrees in CrashReportDialog.
			if (!FeedbackConfig.directSend) {
				String reportFileName = CrashFileWriter.writeReportFile(props);
				
				String notifTitle = String.format(ResourceHelper
						.getString("crash_notif_title"), appLabel);

				String notifText = ResourceHelper.getString("crash_notif_text");

				String tickerText = String.format(ResourceHelper
						.getString("crash_notif_ticker_text"), appLabel);
				
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// Falls back to a system error icon when the app icon could not be read and iconId
				// is still 0.
				int icon = iconId > 0 ? iconId
						: android.R.drawable.stat_notify_error;
				
				long when = System.currentTimeMillis();
				
				Notification.Builder builder = new Notification.Builder(context);
				// From Android 8 a notification needs a channel; creating the same channel again
				// on a later crash is allowed.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					nm.createNotificationChannel(new NotificationChannel("crash_report",
							"Crash reports", NotificationManager.IMPORTANCE_DEFAULT));
					builder.setChannelId("crash_report");
				}
				
				Intent intent = new Intent(context, CrashReportDialog.class);
				
				// These extras are what CrashReportDialog reads to find the report file and label
				// the report.
				intent.putExtra("extra_report_file_name", reportFileName);
				intent.putExtra("extra_report_channel", channel);
				intent.putExtra("extra_report_tag", throwable.getClass().getName());
				intent.putExtra("extra_report_app_name", appLabel);
				
				// FLAG_UPDATE_CURRENT: the extras name this report, not the one of an earlier crash.
				PendingIntent pendingIntent = PendingIntent.getActivity(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT
								| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
				
				Notification notification = builder.setSmallIcon(icon).setTicker(tickerText)
						.setWhen(when).setContentTitle(notifTitle).setContentText(notifText)
						.setContentIntent(pendingIntent).setAutoCancel(true).build();
				
				nm.notify(notificationId, notification);
			} else {
				String uid = UserInfo.getUserContact(context);
				
				CrashReportSender.sendCrashReport(context, channel, throwable.getClass().getName(), uid, props.toString());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The finally block runs even if building the report failed, so the process ends here
			// in every case; System.exit follows in case killProcess returns.
			throwable.printStackTrace();
			
			Process.killProcess(Process.myPid());
			
			System.exit(10);
		}
	}
}
