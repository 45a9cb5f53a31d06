package com.lanterel.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanterel.connect.listener.KaixinAuthListener;

import java.util.UUID;

/**
 * Stand-in for the Kaixin sign-in service's Android SDK (com.lanterel.connect.Kaixin), whose
 * OAuth 2 web page is replaced by a plain dialog. "Sign in" completes with a new access token,
 * "Cancel" answers as a refused authorization (onAuthCancel with error "access_denied"), and Back
 * cancels (onCancel). Nothing goes to Kaixin.
 */
public class Kaixin {

	private static final Kaixin INSTANCE = new Kaixin();

	private Kaixin() {
	}

	public static Kaixin getInstance() {
		return INSTANCE;
	}

	/** Would forget the stored session; the stand-in stores none. */
	public void clearStorage(Context context) {
	}

	public void authorize(final Activity activity, String[] permissions, final KaixinAuthListener listener) {
		new AlertDialog.Builder(activity).setTitle("Sign in to Kaixin")
				.setMessage("Allow access to: " + TextUtils.join(", ", permissions))
				.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						values.putString("access_token", UUID.randomUUID().toString());
						values.putString("expires_in", "86400");
						listener.onAuthComplete(values);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle values = new Bundle();
						values.putString("error", "access_denied");
						listener.onAuthCancel(values);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}
}
