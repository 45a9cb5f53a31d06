package com.brareno.facebook.android;

import android.util.Log;

/**
 * Stand-in (see Facebook): a DialogListener whose failure and cancel callbacks only log, so that
 * a subclass need only handle onComplete.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener {

	private static final String TAG = "Facebook";

	@Override
	public void onFacebookError(FacebookError e) {
		Log.w(TAG, "Facebook error " + e.getErrorCode(), e);
	}

	@Override
	public void onError(DialogError e) {
		Log.w(TAG, "Dialog error", e);
	}

	@Override
	public void onCancel() {
	}
}
