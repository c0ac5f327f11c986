/*
 * Thin static wrappers over android.util.Log: d logs at debug level, e at error level, and log at
 * info level.
 */
package com.zendanor.denontravel;

import android.util.Log;

public class AppLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
