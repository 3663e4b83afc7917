/*
 * Holds two mutable global switches for caching and downloading, and builds the app's folder paths
 * under the external storage root; only the database path ends with a slash.
 */
package com.zenretia.gtmusic.util;

import android.os.Environment;

/***
 * 配置类
 */
public class AppConfig {
	public static boolean cacheEnabled = true;
	public static boolean downloadEnabled = true;
	

	public static String getMusicDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/alanmusicplayer";
	}

	public static String getDatabaseDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/alanmusicplayer/db/";
	}

}
