package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent). Nothing is sent
 * anywhere: each call is written to the log under the tag "FlurryAgent".
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "logEvent " + eventId);
	}
}
