/*
 * Stand-in for the Flurry analytics agent (not available here): logs each call, sends nothing.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";
	private static boolean sLogEvents;

	public static void init(Context context, String apiKey) {
		Log.d(TAG, "init " + apiKey);
	}

	public static void setLogEvents(boolean logEvents) {
		sLogEvents = logEvents;
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		// Only logged here; Flurry sets up capture and reporting of uncaught exceptions.
		Log.d(TAG, "captureUncaughtExceptions " + capture);
	}

	public static void onStartSession(Context context) {
		Log.d(TAG, "start session " + context);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "end session " + context);
	}

	public static void logEvent(String eventId, boolean timed) {
		if (sLogEvents) {
			Log.d(TAG, "event " + eventId + (timed ? " (timed)" : ""));
		}
	}

	public static void endTimedEvent(String eventId) {
		if (sLogEvents) {
			Log.d(TAG, "end event " + eventId);
		}
	}
}
