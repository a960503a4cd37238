// Stands in for the vendor statistics SDK's manager (com.sytadex.go.gostaticsdk.StatisticsManager):
// the app's channel, and the upload of one data line (a crash report, say) to the statistics
// server by HTTP POST.
package com.sytadex.go.gostaticsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jb.utils.NetworkUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class StatisticsManager {

	/**
	 * The statistics server's upload address.
	 */
	private static final String UPLOAD_URL = "https://statistics.example/upload";

	/**
	 * The channel when the manifest names none.
	 */
	private static final String DEFAULT_CHANNEL = "200";

	private static StatisticsManager instance;

	private final Context context;

	private StatisticsManager(Context context) {
		this.context = context;
	}

	public static synchronized StatisticsManager getInstance(Context context) {
		if (instance == null) {
			instance = new StatisticsManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The channel the app was published through: the application's meta-data "channel", else
	 * "200".
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("channel") != null) {
				return String.valueOf(info.metaData.get("channel"));
			}
		} catch (Exception e) {
			Log.w("StatisticsManager", "no channel", e);
		}
		return DEFAULT_CHANNEL;
	}

	/**
	 * Posts the data line (UTF-8 text) to the statistics server on a background thread.
	 */
	public void uploadData(final String data) {
		new Thread("statistics-upload") {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							NetworkUtils.serverUrl(UPLOAD_URL)).openConnection();
					try {
						connection.setConnectTimeout(15000);
						connection.setReadTimeout(15000);
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(data.getBytes("UTF-8"));
						out.close();
						Log.d("StatisticsManager", "upload: " + connection.getResponseCode());
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					Log.w("StatisticsManager", "upload failed", e);
				}
			}
		}.start();
	}
}
