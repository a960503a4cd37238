/*
 * Holds storage paths and reads a whole text file into a string.
 */
package com.sytadex.go.feedback.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils
{
	public static final String externalStorageDir = Environment.getExternalStorageDirectory().getPath();
	private static String secureStoragePath = "/mnt/sdcard/.android_secure";
	
	/**
	 * Line breaks are dropped, since readLine strips them and the lines are joined directly; a
	 * file that does not exist gives an empty string.
	 */
	public static synchronized String readFileToString(File file) throws IOException {
		if (file.exists()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)), 1024);
			StringBuffer sb = new StringBuffer();
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				reader.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}
}
