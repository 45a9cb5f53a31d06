package com.brareno.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

/**
 * Stand-in for the Facebook sign-in service's Android SDK, carried under
 * com.brareno.facebook.android. Nothing goes to Facebook: in place of its web pages, authorize
 * and dialog show a plain dialog. Its positive button completes the flow (a new access token, or
 * a post id), its negative button answers as Facebook does when the user refuses (FacebookError
 * 4001), and Back cancels (onCancel).
 */
public class Facebook {

	/** Seconds a token is said to last. */
	private static final long EXPIRES_IN = 60L * 24 * 60 * 60;

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Asks to sign in with the given permissions; on "Sign in" the listener gets "access_token"
	 * and "expires_in". activityCode is unused: there is no Facebook app to hand over to.
	 */
	public void authorize(Activity activity, final String[] permissions, int activityCode, final DialogListener listener) {
		ask(activity, "Sign in to Facebook",
				"App " + mAppId + " asks for: " + TextUtils.join(", ", permissions), "Sign in", listener,
				new Runnable() {
					@Override
					public void run() {
						mAccessToken = UUID.randomUUID().toString();
						mAccessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;
						Bundle values = new Bundle();
						values.putString("access_token", mAccessToken);
						values.putString("expires_in", String.valueOf(EXPIRES_IN));
						listener.onComplete(values);
					}
				});
	}

	/** Shows the named dialog (such as "feed") with its parameters; on "Post" it gives a "post_id". */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		ask(context, "Facebook " + action, parameters.getString("message", parameters.getString("name", "")),
				"Post", listener, new Runnable() {
					@Override
					public void run() {
						Bundle values = new Bundle();
						values.putString("post_id", UUID.randomUUID().toString());
						listener.onComplete(values);
					}
				});
	}

	private static void ask(Context context, String title, String message, String ok,
			final DialogListener listener, final Runnable onOk) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onOk.run();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onFacebookError(new FacebookError("User canceled", 4001));
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/** Ends the session: the token is dropped and the web cookies cleared. */
	public void logout(Context context) throws MalformedURLException, IOException {
		Util.clearCookies(context);
		mAccessToken = null;
		mAccessExpires = 0;
	}
}
