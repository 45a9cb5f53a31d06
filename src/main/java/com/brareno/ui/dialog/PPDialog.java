/*
 * Provides the shared frame for dialog-styled screens: onCreate inflates a common layout, then
 * fills its title, content area and optional button bar from three abstract methods that
 * subclasses implement. A loading overlay is tied to one AsyncTask, so cancelling the overlay
 * cancels that task, and isLoading reports whether the task is still running. Errors appear as
 * confirm dialogs whose message depends on the exception type. An expired token ends the screen
 * with LoginController's token-expired result code.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public abstract class PPDialog extends PPBaseActivity {

	/**
	 * Any id other than DIAG_LOADING becomes a confirm dialog whose text comes from
	 * getErrorDiagMsgId.
	 */
	protected final int DIAG_NETWORK_ERROR = 911;
	protected final int DIAG_PROCESS_ERROR = 912;
	protected final int DIAG_PROCESS_ERROR_DUP_EMAIL = 913;
	protected final int DIAG_LOADING = 914;

	protected RelativeLayout headLayout;
	protected LinearLayout contentLayout;
	protected LinearLayout btnLayout;

	/**
	 * Task behind the loading overlay; null until showLoading runs, and cleared again when the
	 * overlay is cancelled.
	 */
	AsyncTask<?, Integer, ?> loadingTask;
	protected ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// set background
		if (useBackgroundImage()) {
			Utility.setBackground(this);
		}
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_diag"));

		ViewGroup diagLayout = (ViewGroup) findViewById(ResourceUtil.get_id("pp_diag"));

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) diagLayout.getLayoutParams();

		// Top margin comes from a dimension resource, with an extra amount added on Galaxy S
		// devices.
		params.topMargin = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_diag_margin_top"));

		if (Util.isGalaxyS()) {
			params.topMargin += getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_diag_margin_top_galaxys"));
		}

		diagLayout.setLayoutParams(params);

		// head
		TextView title = (TextView) findViewById(ResourceUtil.get_id("pp_diag_head_txt"));
		title.setText(getDiagTitle());

		// Content
		scrollView = (ScrollView) findViewById(ResourceUtil.get_id("pp_diag_scroll"));
		contentLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_content"));
		LayoutInflater.from(getApplicationContext()).inflate(getContentId(), contentLayout);

		// bottom
		btnLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_bottom"));
		int btnId = getButtonId();
		// A button layout id of zero or less leaves the bottom bar empty.
		if (btnId > 0) {
			LayoutInflater.from(getApplicationContext()).inflate(btnId, btnLayout);
		}

		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			ImageView buildInBy = (ImageView) findViewById(ResourceUtil.get_id("pp_diag_bi"));
			buildInBy.setVisibility(View.GONE);
		}

	}

	boolean showExitBtn() {
		return true;
	}

	protected abstract String getDiagTitle();

	protected abstract int getContentId();

	protected abstract int getButtonId();

	/**
	 * True from showLoading until the task reaches FINISHED; once the overlay is cancelled the
	 * field is null and this returns false.
	 */
	protected synchronized boolean isLoading() {
		return loadingTask != null && loadingTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	/**
	 * Replaces any earlier task reference; showDialog builds the overlay once, and onPrepareDialog
	 * repositions it on every show.
	 */
	protected void showLoading(AsyncTask<?, Integer, ?> task) {
		loadingTask = task;
		showDialog(DIAG_LOADING);
	}

	/**
	 * Android's dismissDialog throws if DIAG_LOADING was never shown, so call this only after
	 * showLoading; loadingTask is left as it is.
	 */
	public void stopLoading() {
		dismissDialog(DIAG_LOADING);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		if (id == DIAG_LOADING) {
			dialog = new Dialog(this, ResourceUtil.get_style("pp_dialog_loading"));

			dialog.setContentView(ResourceUtil.get_layout("pp_diag_loading"));
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (loadingTask != null) {
						// Cancelling the overlay, for example with the back key, interrupts the
						// task and drops the reference.
						loadingTask.cancel(true);
						loadingTask = null;
					}
				};
			});

		} else {
			dialog = UIHelper.makeConfirmDiag(this, getString(getErrorDiagMsgId(id)));
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIAG_LOADING) {
			View contentView = findViewById(ResourceUtil.get_id("pp_diag"));
			// The overlay takes the measured size of the main frame so the two match.
			dialog.getWindow().setLayout(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

			TypedArray gravityVal = getTheme().obtainStyledAttributes(new int[] { android.R.attr.layout_gravity });
			// Falls back to NO_GRAVITY when the theme has no layout_gravity; the TypedArray is
			// recycled after reading.
			params.gravity = gravityVal.getInt(0, Gravity.NO_GRAVITY);
			gravityVal.recycle();

			// Mirrors the frame's top margin from onCreate, with device extras added; for example,
			// window y 0 and a 40px margin give y 40 on other devices.
			params.y = getWindow().getAttributes().y + getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_diag_margin_top"));

			if (Util.isGalaxyS()) {
				params.y += getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_diag_margin_top_galaxys"));
			}
			if (Util.isGalaxyS2()) {
				params.y += getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_diag_loading_margin_top_galaxys"));
			}

			dialog.getWindow().setAttributes(params);
			UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());
		} else {
			super.onPrepareDialog(id, dialog);
		}
	}

	/**
	 * Unknown ids fall back to the generic failure message; subclasses can override this to add
	 * their own dialog ids.
	 */
	protected int getErrorDiagMsgId(int diagId) {
		switch (diagId) {
		case DIAG_NETWORK_ERROR:
			return ResourceUtil.get_string("pp_error_network_diag");
		case DIAG_PROCESS_ERROR:
			return ResourceUtil.get_string("pp_err_message_fail");
		case DIAG_PROCESS_ERROR_DUP_EMAIL:
			return ResourceUtil.get_string("pp_signup_email_wrong_already");

		default:
			return ResourceUtil.get_string("pp_err_message_fail");
		}

	}

	protected void showErrorDiaglog(Throwable e) {
		// Timeouts and request failures count as network errors, and an API failure with the
		// duplicate-email code gets its own message; anything else, null included, shows the
		// generic process error.
		if (e instanceof TimeoutException || e instanceof RequestFailException) {
			showDialog(DIAG_NETWORK_ERROR);
		} else if (e instanceof ApiFailException) {
			ApiFailException ae = (ApiFailException) e;
			if (ae.resultCode == ErrorCode.API_ERR_REQ_DUP_EMAIL) {
				showDialog(DIAG_PROCESS_ERROR_DUP_EMAIL);
			} else {
				showDialog(DIAG_PROCESS_ERROR);
			}
		} else {
			showDialog(DIAG_PROCESS_ERROR);
		}

	}

	/**
	 * Whether to set the background image.
	 */
	protected boolean useBackgroundImage() {
		return true;
	}

	protected void handleTokenException() {
		// The dialog's button sets RESCODE_TOKEN_EXPIRED as the result and finishes, so the caller
		// learns the token expired.
		UIHelper.showConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_token_expired")), false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(LoginController.RESCODE_TOKEN_EXPIRED);
						finish();
					}
				});

	}

}
