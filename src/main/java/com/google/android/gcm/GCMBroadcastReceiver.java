/*
 * Turns Google Cloud Messaging broadcasts into registration bookkeeping and on-screen
 * notifications. onReceive hands every intent to onHandleIntent, which dispatches by action.
 * Registration results go to handleRegistration, ordinary messages go through onMessage and then
 * doIntent, and self-scheduled retry alarms re-run register or unregister through GCMRegistrar. A
 * SERVICE_NOT_AVAILABLE failure schedules such an alarm with a randomized, doubling backoff that
 * is stored through GCMRegistrar. Message payloads are JSON, and a payload that fails to parse is
 * logged and dropped without a notification.
 */
package com.google.android.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.LocalCd;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPGCMGatewayActivity;
import com.brareno.ui.internal.UIHelper;

import java.security.SecureRandom;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "GCMBroadcastReceiver";

	private static final String EXTRA_TOKEN = "token";
	private static PowerManager powerManager;
	/**
	 * Supplies only the random jitter for retry delays; the retry token comes from SecureRandom
	 * instead.
	 */
	private static final Random sRandom = new Random();
	/**
	 * Random token attached to retry intents so that only our own retries are accepted.
	 */
	private static final String TOKEN = Long.toBinaryString(new SecureRandom().nextLong());
	/**
	 * Upper bound on doubling: 3600 seconds is 3,600,000 ms, and once the stored backoff reaches
	 * it handleRegistration stops doubling.
	 */
	private static final int MAX_BACKOFF_MS = (int) TimeUnit.SECONDS.toMillis(3600L); // 1 hour

	/**
	 * Keys read from the JSON payload; when title is absent, onMessage appends "." and a locale
	 * code to the title and content keys.
	 */
	private final String PP_GCM_RESERVED_WORD_TYPE = "type";
	private final String PP_GCM_RESERVED_WORD_TITLE = "title";
	private final String PP_GCM_RESERVED_WORD_CONTENT = "content";
	private final String PP_GCM_RESERVED_WORD_URL = "url";

	@Override
	public final void onReceive(Context context, Intent intent) {
		onHandleIntent(context, intent);
	}

	/**
	 * Intents carrying a message_type extra never reach onMessage; only deleted_messages is
	 * recognized, and it is merely logged.
	 */
	public final void onHandleIntent(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
			// checks for special messages
			String messageType = intent.getStringExtra("message_type");
			if (messageType != null) {
				if (messageType.equals("deleted_messages")) {
					String sTotal = intent.getStringExtra("total_deleted");
					if (sTotal != null) {
						try {
							int total = Integer.parseInt(sTotal);
							Log.v(TAG, "Received deleted messages notification: " + total);
						} catch (NumberFormatException e) {
							Log.e(TAG, "GCM returned invalid number of deleted messages: " + sTotal);
						}
					}
				} else {
					Log.e(TAG, "Received unknown special message: " + messageType);
				}
			} else {
				onMessage(context, intent);
			}
		} else if (action.equals("com.google.android.gcm.intent.RETRY")) {
			String token = intent.getStringExtra(EXTRA_TOKEN);
			// TOKEN is created once per class load, so a retry alarm set before the process
			// restarted carries an old value and is rejected here.
			if (!TOKEN.equals(token)) {
				// make sure the same token was returned before retrying unregister / register
				Log.e(TAG, "Received invalid token: " + token);
				return;
			}
			// A retry repeats whichever operation is pending: unregister when a registration id is
			// already held, otherwise register with the sender id from the core config.
			if (GCMRegistrar.isRegistered(context)) {
				GCMRegistrar.internalUnregister(context);
			} else {
				String senderId = PPCore.getInstance().getConfig().optionalConfig.gcmSenderId;
				GCMRegistrar.internalRegister(context, senderId);
			}
		}
	}

	/**
	 * Only one outcome is acted on, checked in this order: a new registration id, then the
	 * unregistered flag, then an error; any error other than SERVICE_NOT_AVAILABLE is only logged.
	 */
	private void handleRegistration(final Context context, Intent intent) {
		final String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		Log.d(TAG, "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = "
				+ unregistered);

		// registration succeeded
		if (registrationId != null) {
			// invoke PP register API
			PPImpl.getInstance().registerDeviceTokenToPushServer(registrationId, new ApiCallback<Boolean>() {

				// The id is stored and the backoff reset only after the push server accepts the
				// token; on error nothing is stored and no retry is scheduled from this callback.
				@Override
				public void onSuccess(Boolean result) {
					GCMRegistrar.resetBackoff(context);
					GCMRegistrar.setRegistrationId(context, registrationId);
				}

				@Override
				public void onPrepare() {
				}

				@Override
				public void onError(Throwable e) {
				}

				@Override
				public void onAlreadyRunning() {
				}
			});
			return;
		}

		// unregistration succeeded
		if (unregistered != null) {
			GCMRegistrar.resetBackoff(context);
			return;
		}

		Log.d(TAG, "Registration error: " + error);

		if ("SERVICE_NOT_AVAILABLE".equals(error)) {
			boolean retry = onRecoverableError(context, error);
			if (retry) {
				int backoffTimeMs = GCMRegistrar.getBackoff(context);
				// The delay is uniform in [backoff/2, 3*backoff/2): a stored backoff of 4000 gives
				// 2000 to 5999 ms, and the next stored value becomes 8000. nextInt needs the
				// stored backoff to be positive.
				int nextAttempt = (backoffTimeMs / 2) + sRandom.nextInt(backoffTimeMs);
				Log.d(TAG, "Scheduling registration retry, backoff = " + nextAttempt + " (" + backoffTimeMs + ")");
				Intent retryIntent = new Intent("com.google.android.gcm.intent.RETRY");
				retryIntent.putExtra(EXTRA_TOKEN, TOKEN);
				PendingIntent retryPendingIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				// ELAPSED_REALTIME does not wake the device, so the retry fires at the first wake
				// after the delay has passed.
				am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + nextAttempt, retryPendingIntent);
				// Next retry should wait longer.
				if (backoffTimeMs < MAX_BACKOFF_MS) {
					GCMRegistrar.setBackoff(context, backoffTimeMs * 2);
				}
			} else {
				Log.d(TAG, "Not retrying failed operation");
			}
		}
	}

	/**
	 * Hook for subclasses; returning false suppresses the retry alarm, and this default always
	 * retries.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	private void onMessage(Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("message");
			if (message == null) {
				Log.v("pplus", "GCM: Message is null");
				return;
			}
			// Any missing required key, including a locale-specific title or content, throws
			// JSONException, which is caught below, so no notification appears.
			JSONObject json = new JSONObject(message);
			String type = json.getString(PP_GCM_RESERVED_WORD_TYPE);
			String url = null;
			String title;
			String content;

			if (json.has(PP_GCM_RESERVED_WORD_URL)) {
				url = json.getString(PP_GCM_RESERVED_WORD_URL);
			}

			// Without a plain title, the payload must carry per-locale variants; locales other
			// than the three checked fall back to the English keys. With a plain title, a plain
			// content key is also required.
			if (!json.has(PP_GCM_RESERVED_WORD_TITLE)) {
				if (Util.getLocaleCode() == LocalCd.KOR) {
					title = json.getString(PP_GCM_RESERVED_WORD_TITLE + "." + LocalCd.KOR);
					content = json.getString(PP_GCM_RESERVED_WORD_CONTENT + "." + LocalCd.KOR);
				} else if (Util.getLocaleCode() == LocalCd.JPN) {
					title = json.getString(PP_GCM_RESERVED_WORD_TITLE + "." + LocalCd.JPN);
					content = json.getString(PP_GCM_RESERVED_WORD_CONTENT + "." + LocalCd.JPN);
				} else if (Util.getLocaleCode() == LocalCd.ZHO) {
					title = json.getString(PP_GCM_RESERVED_WORD_TITLE + "." + LocalCd.ZHO);
					content = json.getString(PP_GCM_RESERVED_WORD_CONTENT + "." + LocalCd.ZHO);
				} else {
					title = json.getString(PP_GCM_RESERVED_WORD_TITLE + "." + LocalCd.ENG);
					content = json.getString(PP_GCM_RESERVED_WORD_CONTENT + "." + LocalCd.ENG);
				}
			} else {
				title = json.getString(PP_GCM_RESERVED_WORD_TITLE);
				content = json.getString(PP_GCM_RESERVED_WORD_CONTENT);
			}

			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus", "type: " + type);
				Log.d("pplus", "title: " + title);
				Log.d("pplus", "content: " + content);
				if (!TextUtils.isEmpty(url)) {
					Log.d("pplus", "url: " + url);
				}
			}

			doIntent(context, type, title, content, url);
		} catch (JSONException e) {
			Log.v("pplus", "GCM: Json error " + e.getMessage());
		}
	}

	private void doIntent(Context context, String type, String title, String content, String url) {
		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Log.d("pplus", "type1: " + type);
			Log.d("pplus", "title1: " + title);
			Log.d("pplus", "content1: " + content);
			if (!TextUtils.isEmpty(url)) {
				Log.d("pplus", "url: " + url);
			}
		}

		if (type != null && title != null && content != null) {

			// The screen state is read before the notification is posted, so the launch decision
			// below reflects the screen as it was when the message arrived.
			powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			boolean isScreenOn = powerManager.isScreenOn();

			Intent i = new Intent(context, PPGCMGatewayActivity.class);
			i.putExtra("gcm_noti", true);
			i.putExtra("gcm_type", type);
			i.putExtra("gcm_title", title);
			i.putExtra("gcm_content", content);
			if (!TextUtils.isEmpty(url)) {
				i.putExtra("gcm_url", url);
			}
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Notification noti = UIHelper.generateNotification(context, title, content, i, true);
			UIHelper.notifyNotification(context, noti, 8342);

			// With the screen off, the same intent is also started directly, marked with gcm_gcm
			// instead of gcm_noti; this change happens only after the notification has been built.
			if (!isScreenOn) {
				i.removeExtra("gcm_noti");
				i.putExtra("gcm_gcm", true);
				context.startActivity(i);
			}

		} else {
			Log.v("pplus", "GCM: Some elements are null");
		}
	}

}
