package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging's client library (com.google.android.gcm.GCMRegistrar)
 * together with the device's push client that it talks to. There is no push service here, so the
 * stand-in answers as the push client would: registering broadcasts
 * com.google.android.c2dm.intent.REGISTRATION to the app's own receivers with a new
 * "registration_id" (or "error" INVALID_SENDER when no sender id is given), and unregistering
 * broadcasts it with "unregistered". The registration id and the retry backoff live in the app's
 * preferences, as the library keeps them.
 */
public final class GCMRegistrar {

	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFS = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_BACKOFF = "backoff";
	private static final int DEFAULT_BACKOFF_MS = 3000;

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException where push messaging is unavailable (before API 8). */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		}
	}

	/** Throws IllegalStateException unless the app has a receiver for registration results. */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
		if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
			throw new IllegalStateException("No receiver for action " + ACTION_REGISTRATION);
		}
	}

	public static void register(Context context, String... senderIds) {
		resetBackoff(context);
		internalRegister(context, senderIds);
	}

	public static void unregister(Context context) {
		resetBackoff(context);
		internalUnregister(context);
	}

	static void internalRegister(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		if (senderIds == null || senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
			intent.putExtra("error", "INVALID_SENDER");
		} else {
			intent.putExtra("registration_id", "APA91" + UUID.randomUUID().toString().replace("-", ""));
		}
		deliver(context, intent);
	}

	static void internalUnregister(Context context) {
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	/** Sends the push client's answer to this app's receivers. */
	private static void deliver(Context context, Intent intent) {
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	/** The stored registration id, or "" when there is none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static void resetBackoff(Context context) {
		setBackoff(context, DEFAULT_BACKOFF_MS);
	}

	static int getBackoff(Context context) {
		return prefs(context).getInt(PROPERTY_BACKOFF, DEFAULT_BACKOFF_MS);
	}

	static void setBackoff(Context context, int backoff) {
		prefs(context).edit().putInt(PROPERTY_BACKOFF, backoff).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
