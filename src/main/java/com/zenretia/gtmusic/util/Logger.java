/*
 * Thin wrappers over android.util.Log that print only while the package-private enabled flag is
 * true. The flag starts false, so all output is dropped unless code in this package sets it. Each
 * call reads the flag anew, so a change takes effect on the next call.
 */
package com.zenretia.gtmusic.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {
	/**
	 * Controls whether logging output is enabled or not
	 */
	static Boolean enabled = false;

	public static void logError(String tag, String msg) {
		if(enabled)
			Log.e(tag, msg);
	}
	
	public static void logErrorException(String tag, String msg,Exception exception) {
		// The exception variants pass the throwable along so Log adds its stack trace.
		if(enabled)
			Log.e(tag, msg, exception);
	}

	public static void logVerbose(String tag, String msg) {
		if(enabled)
			Log.v(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		if(enabled)
			Log.d(tag, msg);
	}

	public static void logDebugException(String tag, String msg,
			Exception exception) {
		if(enabled)
			Log.d(tag, msg, exception);
	}

	public static void logInfo(String tag, String msg) {
		if(enabled)
			Log.i(tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		if(enabled)
			Log.w(tag, msg);
	}

	public static void logWarningException(String tag, String msg,
			Exception exception) {
		if(enabled)
			Log.w(tag, msg, exception);
	}
}
