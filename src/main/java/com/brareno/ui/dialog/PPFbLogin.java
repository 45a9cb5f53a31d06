/*
 * Runs a Facebook login or a Facebook feed post from a dialog-driven activity and returns the
 * outcome through setResult. onCreate reads the launching intent: SNS_LOGIN_REGISTER selects
 * extern-login mode, and SNS_OPEN_POSTING selects the posting flow, where "signup" means log in
 * then finish with the token and any other value opens the feed dialog with a passed token. A
 * completed login either returns the token, starts PPCore.externLogin with a RegisterCallback, or
 * registers the token through PPCore.registerSnsToken, depending on those flags. setActResult
 * reads the token fields and isCancel, so they must be set before it is called.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.facebook.android.BaseDialogListener;
import com.brareno.facebook.android.DialogError;
import com.brareno.facebook.android.Facebook;
import com.brareno.facebook.android.FacebookError;
import com.brareno.facebook.android.Util;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public class PPFbLogin extends PPBaseActivity {

	/**
	 * Public and equal to the 987 that RegisterCallback uses to show and hide loading on this
	 * activity.
	 */
	public static final int DIAG_LOADING = 987; 										 // 로딩 다이얼로그
	private static final int DIAG_ERROR_CONFIRM = 988; 								 // 에러 확인 다이얼로그
	private static final int DIAG_FB_LOGIN = 989; 												 // 로그인 다이얼
	// 포스팅 관련
	private static final int DIAG_FB_POST = 1001;
	/**
	 * A cancelable variant of the loading dialog with the same message.
	 */
	private static final int DIAG_TEST = 993;

	/**
	 * Permissions requested by the login authorize call.
	 */
	private static final String[] PERMISSIONS =
		new String[] {"publish_stream"};

	private Facebook fb;
	// direct login방식으로 tokenSecret을 지닌채로 login할때 true
	private boolean isExternLogin = false;

	private boolean isPostingLoginFlow = false;                                        // 로그인을 하고, 포스팅을 할것인지
	private boolean whichViewTypeInPostingLoginFlow = false;                           // 로그인플로우의 두가지 동작타입, 로그인 후 닫기 vs. 로그인 후 포스팅
	/**
	 * Set by a Facebook error with code 4001; makes setActResult add sns_cancel=true.
	 */
	private boolean isCancel = false;
	/**
	 * Empty until a login in extern or posting mode completes; setActResult adds the token extras
	 * only when it is non-empty.
	 */
	private String loginAccessToken = "";
	private String loginAccessTokenSecret = "";

	@Override
	protected Dialog onCreateDialog(int id) {

		// Stays null for the login and post cases, whose Facebook dialogs are opened directly
		// rather than returned here.
		Dialog diag = null;

		switch (id) {
		case DIAG_FB_LOGIN:

			// Cookies are cleared before authorizing so the web login starts without an earlier
			// session's cookies.
			Util.clearCookies(PPCore.getInstance().getCtx());

			this.fb = initFbInstance();
			// The outcome arrives at fbDiagListener.
			fb.authorize(this, PERMISSIONS,-1, this.fbDiagListener);

			break;

		case DIAG_FB_POST:
			this.fb = initFbInstance();
			// Uses the token passed in SNS_LOGIN_TOKEN instead of logging in; extras are non-null
			// here because the posting flow is only chosen when onCreate found extras.
			fb.setAccessToken(getIntent().getExtras().getString("SNS_LOGIN_TOKEN"));
			fb.setAccessExpires(1340096399320l);

			// The feed dialog's fields come from the SnsBundle extra; SampleDialogListener sets
			// the result and finishes.
			fb.dialog(this, "feed",
					makeParamData((SnsBundle) getIntent().getSerializableExtra("bundle")),
					new SampleDialogListener());

			break;

		case DIAG_TEST:
			diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading_facebook_token_reg"));
			diag.setCancelable(true);
			break;

		case DIAG_LOADING:
			diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading_facebook_token_reg"));
			break;

		case DIAG_ERROR_CONFIRM:
			diag = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_facebook_conn")),
					false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setActResult(RESULT_CANCELED);
							finish();
						}
					}, -1);
		}

		return diag;
	}
	
	private Facebook initFbInstance() {
		Facebook fb;
        // The Facebook app ID depends on whether Util.isOlympicEdition accepts the configured
        // target server and app ID.
        if (com.brareno.core.internal.util.Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().
        		appId)) {
            fb = new Facebook("YOUR_OLYMPIC_FB_APP_ID");
		} else {
		    fb = new Facebook("YOUR_FB_APP_ID");
		}
		return fb;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the managed dialogs so the activity keeps no references to them after destruction.
		removeDialog(DIAG_ERROR_CONFIRM);
		removeDialog(DIAG_LOADING);
		removeDialog(DIAG_FB_LOGIN);
		removeDialog(DIAG_FB_POST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(this.getIntent() != null && this.getIntent().getExtras() != null){

			Bundle bundle = this.getIntent().getExtras();

			String snsLogin = bundle.getString("SNS_LOGIN_REGISTER");
			if(!TextUtils.isEmpty(snsLogin)){
				isExternLogin = true;
			}

			String snsPosting = bundle.getString("SNS_OPEN_POSTING");
			if(!TextUtils.isEmpty(snsPosting)){
				isPostingLoginFlow = true;

				// Only the exact value "signup" picks login-then-finish; any other non-empty value
				// opens the feed dialog.
				if(snsPosting.equals("signup")) whichViewTypeInPostingLoginFlow = true;
			}
		}

		if(isPostingLoginFlow){
			if(whichViewTypeInPostingLoginFlow){
				showDialog(DIAG_FB_LOGIN);
			}else{
				showDialog(DIAG_FB_POST);
			}
		}else{
			// Outside the posting flow a cancelled result is preset, so leaving before success
			// reports RESULT_CANCELED.
			setActResult(RESULT_CANCELED);
			showDialog(DIAG_FB_LOGIN);
		}


	}

	protected void setActResult(int resCode) {
		Intent i = new Intent();
		i.putExtra("SNS", SnsService.FB);
		// Token extras appear only after a login stored a non-empty token.
		if(loginAccessToken.length() > 0){
			i.putExtra("SNS_LOGIN_TOKEN", loginAccessToken);
			i.putExtra("SNS_LOGIN_TOKEN_SECRET", loginAccessTokenSecret);
		}
		if(isCancel){
			i.putExtra("sns_cancel", true);
		}
        this.setResult(resCode, i);
	}


	/**
	 * Facebook Dialog Listener
	 */
	Facebook.DialogListener fbDiagListener = new Facebook.DialogListener() {

		@Override
		public void onFacebookError(FacebookError e) {
			// 4001: 사용자가 인증을 취소함
			if(e.getErrorCode() == 4001){
				// Only code 4001 marks the result as a user cancellation; the confirm dialog then
				// finishes with that flag in the result.
				isCancel = true;
			}
			showDialog(DIAG_ERROR_CONFIRM);
		}

		@Override
		public void onError(DialogError e) {
			showDialog(DIAG_ERROR_CONFIRM);
		}

		@Override
		public void onCancel() {
			// Finishes without setting a result here, so the last result set stands, such as the
			// cancelled default in plain login mode.
			finish();
		}

		@Override
		public void onComplete(final Bundle values) {

			// Extern and posting modes keep the token for the result; plain mode registers it
			// through PPCore.registerSnsToken.
			if(isExternLogin || isPostingLoginFlow){
				SnsServiceToken temp = SnsServiceToken.getFBToken(values);
				loginAccessToken = temp.getToken();
				loginAccessTokenSecret = temp.getTokenSecret();

				// The posting flow finishes at once with this result; extern mode shows loading
				// and leaves the final result and finish to RegisterCallback.
				setActResult(RESULT_OK);
				if(isPostingLoginFlow){
					finish();
				}else{
					showDialog(DIAG_LOADING);
					PPCore.getInstance().externLogin(PPSNSExternLogin.newRegisterCallbackInstance(SnsService.FB.name(), loginAccessToken, loginAccessTokenSecret, PPFbLogin.this),
							SnsService.FB.name(), loginAccessToken, loginAccessTokenSecret, false);
				}
			}else{

				// onPrepare shows loading; both outcomes remove it and finish, success only after
				// saving the connection info.
				PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

					@Override
					public void onPrepare() {
						showDialog(DIAG_LOADING);
					}

					@Override
					public void onError(Throwable e) {
						removeDialog(DIAG_LOADING);
						setActResult(RESULT_CANCELED);
						finish();
					}

					@Override
					public void onSuccess(Boolean req) {
						// Only the access_token value is saved as the FB connection, with an empty
						// secret.
						PPCore.getInstance().setSnsConnectionInfo(SnsService.FB,
								values.getString("access_token"), "");

						removeDialog(DIAG_LOADING);
						setActResult(RESULT_OK);
						finish();
					}
				}, SnsServiceToken.getFBToken(values));
			}
		}

	};

	/**
	 * 여기부터는 fb 포스팅용으로 추가된 부분
	 */
	private Bundle makeParamData(SnsBundle bundle) {
		// Each SnsBundle field is copied under its feed parameter name only when non-null, so
		// unset fields are left out of the dialog.
		Bundle param = new Bundle();

		if (bundle.getActions() != null) {
			param.putString("actions", bundle.getActions());
		}

		if (bundle.getCaption() != null) {
			param.putString("caption", bundle.getCaption());
		}

		if (bundle.getLink() != null) {
			param.putString("link", bundle.getLink());
		}

		if (bundle.getMessage() != null) {
			param.putString("message", bundle.getMessage());
		}

		if (bundle.getName() != null) {
			param.putString("name", bundle.getName());
		}

		if (bundle.getPicture() != null) {
			param.putString("picture", bundle.getPicture());
		}

		if (bundle.getDescription() != null) {
			param.putString("description", bundle.getDescription());
		}
		return param;
	}

	public class SampleDialogListener extends BaseDialogListener {
		@Override
		public void onComplete(Bundle values) {
			// A post_id in the reply marks a published post; without it the result is cancelled.
			final String postId = values.getString("post_id");
			if (postId != null) {
				setActResult(RESULT_OK);
				finish();
			} else {
				setActResult(RESULT_CANCELED);
				finish();
			}
		}
		@Override
		public void onFacebookError(FacebookError e) {
			// 4001: 사용자가 인증을 취소함
			if(e.getErrorCode() == 4001){
				// Set before setActResult so the sns_cancel extra is included in this result.
				isCancel = true;
			}
			setActResult(RESULT_CANCELED);
			finish();
			super.onFacebookError(e);
		}
		@Override
		public void onError(DialogError e) {
			setActResult(RESULT_CANCELED);
			finish();
			super.onError(e);
		}
		@Override
		public void onCancel() {
			setActResult(RESULT_CANCELED);
			finish();
			super.onCancel();
		}
	}
}
