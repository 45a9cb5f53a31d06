/*
 * Signs the user in to Weibo or Kaixin, chosen by the "SNS" string extra, and registers the
 * resulting token with PPCore. Weibo uses OAuth in two steps: a worker thread fetches a request
 * token, the UI thread shows the authorization page in a PPSNSConnDialog, and a second worker
 * thread trades the returned verifier for an access token, which the UI thread then registers.
 * Kaixin authorizes through its SDK, and AuthListener registers the access token the SDK returns.
 * Each path ends by setting a result intent that carries the service, then finishing.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.lanterel.connect.Kaixin;
import com.lanterel.connect.Util;
import com.lanterel.connect.exception.KaixinAuthError;
import com.lanterel.connect.listener.KaixinAuthListener;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import weibo4android.OAuthConstant;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

public class PPChineseSnsLogin extends PPBaseActivity {

	/**
	 * Dialog ids for onCreateDialog; each service has an error id and a cancel id, and each id
	 * maps to its own message string.
	 */
	private static final int DIAG_ERROR_CONFIRM_WEIBO = 980;
	private static final int DIAG_ERROR_CONFIRM_KAIXIN = 981;

	private static final int DIAG_CANCEL_CONFIRM_WEIBO = 990;
	private static final int DIAG_CANCEL_CONFIRM_KAIXIN = 991;

	private ProgressDialog mProgress;
	/**
	 * Created during construction on the main thread, so runnables posted from the Weibo worker
	 * threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Thread weiboTask;
	/**
	 * Shared between threads: first it holds the authorization URL built by the request-token
	 * thread, then the callback URI from the auth dialog, which the exchange thread reads.
	 */
	private Uri weiboUri = null;
	/**
	 * Static, so it keeps the service of the latest login across instances; onBackPressed reads it
	 * to pick the cancel message and result.
	 */
	private static SnsService svc;
	/**
	 * Access token and secret, written by the exchange thread; registration runs only when both
	 * are non-null.
	 */
	private String weiboToken = null;
	private String weiboTokenS = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProgress = new ProgressDialog(this);
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage(getResources().getString(ResourceUtil.get_string("pp_loading")));
		mProgress.show();

		Util.clearCookies(this);

		// The "SNS" extra must be present; any value other than WEIBO's enum name takes the Kaixin
		// path.
		if (getIntent().getStringExtra("SNS").equals(SnsService.WEIBO.name())) {
			svc = SnsService.WEIBO;
			startWeiboTask();
		} else {
			svc = SnsService.KAIXIN;

			final String[] PERMISSIONS = new String[] { "basic", "create_records", "user_records", "send_message" };

			Kaixin kaixin = Kaixin.getInstance();
			// Stored Kaixin data is cleared and the progress indicator dismissed before the SDK's
			// authorize call takes over.
			kaixin.clearStorage(this);
			mProgress.dismiss();

			// AuthListener receives the SDK outcome; completion registers the token, and every
			// other callback finishes as cancelled behind a confirm dialog.
			kaixin.authorize(this, PERMISSIONS, new AuthListener());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {
		case DIAG_CANCEL_CONFIRM_WEIBO:
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_reg_sns_token_weibo")));
			break;
		case DIAG_ERROR_CONFIRM_WEIBO:
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_weibo_conn")));
			break;
		case DIAG_CANCEL_CONFIRM_KAIXIN:
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_reg_sns_token_kaixin")));
			break;
		case DIAG_ERROR_CONFIRM_KAIXIN:
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_kaixin_conn")));
			break;
		}

		return dialog;
	}

	/**
	 * Puts the service enum into the result intent under "SNS", the same key onCreate reads, so
	 * the caller can tell which login ended.
	 */
	protected void setActResult(int resCode, SnsService svc) {
		Intent intent = new Intent();
		intent.putExtra("SNS", svc);

		setResult(resCode, intent);
	}

	// SNS Login dialog tool

	private PPSNSConnDialog weiboAuthDialog(SnsService svc, Uri authorizationUrl) {
		// Completion resumes the flow with the callback URI; error or cancel finish the activity
		// as cancelled with the matching message.
		return new PPSNSConnDialog(this, svc, authorizationUrl, new PPSNSConnDialog.PPChineseoAuthListener() {
			public void onComplete(Uri uri, SnsService svc) {
				// Progress is shown again to cover the token exchange and registration that
				// follow.
				mProgress.show();

				weiboUri = uri;

				regiWeiboToken();
			}

			public void onError(SnsService svc) {
				showDialog(DIAG_ERROR_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, svc);
				finish();
			}

			public void onCancel(SnsService svc) {
				showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, svc);
				finish();
			}
		});

	}

	// Weibo interface
	private Runnable getWeiboInfo = new Runnable() {
		@Override
		public void run() {
			processingWeiboTask();
		}
	};

	private void startWeiboTask() {
		// Fetching the request token is network I/O, so it runs off the main thread.
		weiboTask = new Thread(null, getWeiboInfo, "WEIBO");
		weiboTask.start();
	}

	private void processingWeiboTask() {

		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret", Weibo.CONSUMER_SECRET);
		weibo4android.Weibo weibo = new weibo4android.Weibo();

		try {
			RequestToken requestToken = weibo.getOAuthRequestToken("brareno://weibo");
			// The request token is kept in the OAuthConstant singleton so processingWeiboToken can
			// exchange it later.
			OAuthConstant.getInstance().setRequestToken(requestToken);
			// If the request throws, weiboUri stays null, and showWeiboDialog then ends the login
			// as cancelled.
			weiboUri = Uri.parse(requestToken.getAuthenticationURL() + "&display=mobile");
		} catch (WeiboException e) {
			e.printStackTrace();
		}

		// Posted back to the UI thread whether or not the request succeeded.
		handler.post(showWeiboDialog);

	}

	private Runnable showWeiboDialog = new Runnable() {
		@Override
		public void run() {
			// The user may have backed out while the request token was on its way.
			if (isFinishing()) {
				return;
			}
			mProgress.dismiss();

			if (weiboUri != null) {
				PPSNSConnDialog dialog = weiboAuthDialog(SnsService.WEIBO, weiboUri);
				dialog.show();
				// Reset after use; the dialog's onComplete sets it again to the callback URI.
				weiboUri = null;
			} else {
				showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
				setActResult(RESULT_CANCELED, SnsService.WEIBO);
				finish();
			}
		}
	};

	private void regiWeiboToken() {
		// The access-token exchange is also network I/O, so it runs on a second worker thread.
		weiboTask = new Thread(null, getWeiboToken, "Register");
		weiboTask.start();
	}

	private Runnable getWeiboToken = new Runnable() {
		@Override
		public void run() {
			processingWeiboToken();
		}
	};

	private void processingWeiboToken() {

		try {
			if (weiboUri != null) {
				RequestToken requestToken = OAuthConstant.getInstance().getRequestToken();
				// The oauth_verifier query parameter of the callback URI is exchanged together
				// with the stored request token.
				AccessToken token = requestToken.getAccessToken(weiboUri.getQueryParameter("oauth_verifier"));

				OAuthConstant.getInstance().setAccessToken(token);
				weiboToken = token.getToken();
				weiboTokenS = token.getTokenSecret();

				// Registration is posted to the UI thread once both parts of the token are stored.
				handler.post(regiWeiboToken);
			}
		} catch (WeiboException e) {
			// A refused exchange ends the login as cancelled, as a refused registration does.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mProgress.dismiss();

					setActResult(RESULT_CANCELED, SnsService.WEIBO);
					finish();
				}
			});
		}
	}

	private Runnable regiWeiboToken = new Runnable() {
		@Override
		public void run() {
			if (weiboTokenS != null && weiboToken != null) {
				// Success finishes with RESULT_OK and error with RESULT_CANCELED; both dismiss the
				// progress indicator first.
				PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onPrepare() {
					}

					@Override
					public void onError(Throwable e) {
						mProgress.dismiss();

						setActResult(RESULT_CANCELED, SnsService.WEIBO);
						finish();
					}

					@Override
					public void onSuccess(Boolean result) {
						mProgress.dismiss();

						setActResult(RESULT_OK, SnsService.WEIBO);
						finish();
					}
				}, SnsServiceToken.getChineseSNSToken(SnsService.WEIBO, weiboToken, weiboTokenS));
			}
		}
	};

	@Override
	public void onBackPressed() {
		// svc decides which cancel message and result the back press reports; both branches finish
		// as cancelled.
		if (svc == SnsService.WEIBO) {
			showDialog(DIAG_CANCEL_CONFIRM_WEIBO);
			setActResult(RESULT_CANCELED, SnsService.WEIBO);
			finish();
		} else {
			showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}
		super.onBackPressed();
	}

	// Kaixin interface

	class AuthListener implements KaixinAuthListener {

		@Override
		public void onAuthCancel(Bundle values) {
			// Both cancel callbacks show the Kaixin connection-error message, while onAuthError
			// and onCancel show the registration message.
			showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}

		@Override
		public void onAuthCancelLogin() {
			showDialog(DIAG_ERROR_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}

		@Override
		public void onAuthComplete(Bundle values) {
			// Registers the access_token from the SDK bundle with an empty string as the secret.
			PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onPrepare() {
					// Progress is shown here because it was dismissed before authorize.
					mProgress.show();
				}

				@Override
				public void onError(Throwable e) {
					mProgress.dismiss();

					setActResult(RESULT_CANCELED, SnsService.KAIXIN);
					finish();
				}

				@Override
				public void onSuccess(Boolean result) {

					mProgress.dismiss();

					setActResult(RESULT_OK, SnsService.KAIXIN);
					finish();

				}
			}, SnsServiceToken.getChineseSNSToken(SnsService.KAIXIN, values.getString("access_token"), ""));
		}

		@Override
		public void onAuthError(KaixinAuthError kaixinAuthError) {
			showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}

		@Override
		public void onCancel() {
			showDialog(DIAG_CANCEL_CONFIRM_KAIXIN);
			setActResult(RESULT_CANCELED, SnsService.KAIXIN);
			finish();
		}
	}
}
