package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry here serves: each call the app makes
 * only leaves a log line under the tag "FlurryAgent".
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	/**
	 * Context is ignored; the real SDK starts a session with it.
	 */
	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}

	public static void setVersionName(String versionName) {
		Log.i(TAG, "setVersionName " + versionName);
	}

	public static void setReportLocation(boolean reportLocation) {
		Log.i(TAG, "setReportLocation " + reportLocation);
	}

	public static void setLogEvents(boolean logEvents) {
		Log.i(TAG, "setLogEvents " + logEvents);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.i(TAG, "setCaptureUncaughtExceptions " + capture);
	}
}
