/*
 * Static wrappers over android.util.Log at debug, warning and error levels; one error form also
 * logs a throwable's stack trace.
 */
package com.renratia;

import android.util.Log;

public class Logging {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void logErrorWithException(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
