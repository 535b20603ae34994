package net.braremex.flavacover.util;

import android.util.Log;

/**
 * App log lines under one tag: p for progress, e for errors.
 */
public class Logger {
	public static final String TAG = "FCover";

	public static void p(String message) {
		// Progress logs at debug level and errors at error level, both under the tag FCover.
		Log.d(TAG, message);
	}

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
