/*
 * Shows an id and password form, exchanges the pair for a token and secret through
 * PPCore.getTwitterToken, and then follows one of three paths chosen by the intent extras read in
 * onCreate. When SNS_LOGIN_REGISTER is set, it shows the EULA and signup buttons and passes the
 * token to PPCore.externLogin. When SNS_OPEN_POSTING is set, it returns the token in the result
 * intent and closes. Otherwise it registers the token with registerSnsToken and saves it as
 * connection info. Failures are mapped to dialog ids, and the result starts as RESULT_CANCELED
 * until setActResult rebuilds it.
 */
package com.brareno.ui.dialog;

import static com.brareno.ui.internal.ResourceUtil.get_id;
import static com.brareno.ui.internal.ResourceUtil.get_layout;
import static com.brareno.ui.internal.ResourceUtil.get_string;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.UrlRequest;
import com.brareno.core.model.SnsService;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

/**
 * Twitter login dialog. It supports SNS account registering. The response code
 * of this dialog is {@link android.app.Activity#RESULT_OK} if login succeeds.
 */
public class PPTwtLogin extends PPDialog {
	/**
	 * Set when the SNS_LOGIN_REGISTER extra is non-empty; it selects the signup layout and the
	 * externLogin path.
	 */
	private boolean isExternLogin = false;
	/**
	 * Set when SNS_OPEN_POSTING is non-empty; on success the dialog returns the token and finishes
	 * without registering it.
	 */
	private boolean isPostingLoginFlow = false;
	/**
	 * True only when SNS_OPEN_POSTING is exactly "Y"; it adds the EULA and signup layout to the
	 * posting flow.
	 */
	private boolean isShowEulaInPostLoginFlow = false;


	private LinearLayout layEula;

	TextView warnIdTv;
	TextView warnPasswdTv;
	EditText idEt;
	EditText passwdEt;
	Button loginBtn;
	Button agreeBtn;
	Button cancelBtn;

	/**
	 * Filled only in the extern and posting flows; while it is empty, setActResult adds no token
	 * extras.
	 */
	private String loginAccessToken = "";
	private String loginAccessTokenSecret = "";

	final int DIAG_TWT_ERROR = 931;
	final int DIAG_REG_ERROR = 933;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are parsed before super.onCreate, so all three flags are already set when the
		// base creation runs.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			String snsLogin = bundle.getString("SNS_LOGIN_REGISTER");
			if (!TextUtils.isEmpty(snsLogin))
				isExternLogin = true;
			String snsPostLogin = bundle.getString("SNS_OPEN_POSTING");
			if (!TextUtils.isEmpty(snsPostLogin)) {
				isPostingLoginFlow = true;
				if (snsPostLogin.equals("Y")) {
					isShowEulaInPostLoginFlow = true;
				}
			}
		}

		super.onCreate(savedInstanceState);

		PPDialogEditItem idEdit = (PPDialogEditItem) findViewById(get_id("pp_diag_twt_login_id"));
		PPDialogEditItem passwdEdit = (PPDialogEditItem) findViewById(get_id("pp_diag_twt_login_password"));
		warnIdTv = (TextView) findViewById(get_id("pp_diag_twt_login_warn_id"));
		warnPasswdTv = (TextView) findViewById(get_id("pp_diag_twt_login_warn_pass"));
		loginBtn = (Button) findViewById(get_id("pp_diag_twt_login_btn"));
		agreeBtn = (Button) findViewById(get_id("pp_diag_signup_apprvBtn"));
		cancelBtn = (Button) findViewById(get_id("pp_diag_signup_cancelBtn"));

		idEt = idEdit.getEdit();
		passwdEt = passwdEdit.getEdit();

		// Set input type
		passwdEt.setTransformationMethod(new PasswordTransformationMethod());
		passwdEt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwdEt.setTypeface(Typeface.DEFAULT);
		// Done or an Enter key-down clicks loginBtn, which runs the shared listener even when
		// loginBtn is hidden in signup mode; returning false lets default handling continue.
		passwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					loginBtn.performClick();
				}
				return false;
			}
		});
		// In signup mode, loginBtn is hidden and the signup row is shown, so agreeBtn, which gets
		// the same listener, submits the form.
		if (isExternLogin || isShowEulaInPostLoginFlow) {
			layEula = (LinearLayout) findViewById(get_id("lay_eula"));
			layEula.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) layEula.getLayoutParams();
			lp.bottomMargin = Utility.convertDpToPx(4.0F, getResources());
			UIHelper.setEulaHyperLink(this);
			findViewById(get_id("lay_twt_signup")).setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
		}

		// if empty form
		EmptyTextWatcher watcher = new EmptyTextWatcher();
		passwdEt.addTextChangedListener(watcher);
		idEt.addTextChangedListener(watcher);


		// submit
		View.OnClickListener cl = new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent unless both fields are non-empty; the returned task goes to
				// showLoading.
				if (isValidInput()) {
					AsyncTask<UrlRequest<SnsServiceToken, String>, Integer, SnsServiceToken> task = PPCore.getInstance()
							.getTwitterToken(new ApiCallbackAdapter<SnsServiceToken>() {
								// Each error first stops loading. An expired token shows a
								// confirmation that finishes the dialog, a timeout shows 911, a
								// request failure shows DIAG_TWT_ERROR for status 401 and 911 for
								// any other status, and any other exception shows DIAG_TWT_ERROR.
								public void onError(Throwable e) {
									stopLoading();
									if (e instanceof TokenExpiredException) {
										UIHelper.showConfirmDiag(PPTwtLogin.this, getString(get_string("pp_err_token_expired")),
												false, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														finish();
													}
												});
									} else if (e instanceof TimeoutException) {
										showDialog(911);
									} else if (e instanceof RequestFailException) {
										RequestFailException re = (RequestFailException) e;
										if (re.statusLine.getStatusCode() == 401) {
										showDialog(DIAG_TWT_ERROR);
									} else {
									showDialog(911);
								}
							} else {
							// Unexpected error
							showDialog(DIAG_TWT_ERROR);
						}
					}

					public void onSuccess(final SnsServiceToken result) {
						// Both flows keep the token and set -1, the value of RESULT_OK, so the
						// result intent carries the token. The posting flow stops here, while the
						// extern flow shows dialog 914 and starts externLogin with a register
						// callback built from the same token and secret.
						if (isExternLogin || isPostingLoginFlow) {
							loginAccessToken = result.getToken();
							loginAccessTokenSecret = result.getTokenSecret();
							setActResult(-1);
							if(isPostingLoginFlow){
								finish();
							}else{
							showDialog(914);
							showLoading(PPCore.getInstance()
									.externLogin(
											PPSNSExternLogin.newRegisterCallbackInstance(SnsService.TWT
													.name(), loginAccessToken, loginAccessTokenSecret,
													PPTwtLogin.this), SnsService.TWT.name(), loginAccessToken, loginAccessTokenSecret, false));
							}
		 
						} else {

							// Default flow: the token is saved through setSnsConnectionInfo and
							// the result set to RESULT_OK only after registration succeeds; on
							// failure, DIAG_REG_ERROR is shown and the result stays canceled.
							PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {

								@Override
								public void onError(Throwable e) {
									stopLoading();
									showDialog(DIAG_REG_ERROR);
								}

								@Override
								public void onSuccess(Boolean value) {
									PPCore.getInstance().setSnsConnectionInfo(SnsService.TWT, result.getToken(),
											result.getTokenSecret());
									stopLoading();
									setActResult(RESULT_OK);
									finish();
								}

							}, result);
						}
					}
				}, idEdit.getEditVal(), passwdEdit.getEditVal());
				showLoading(task);
			}
		}
		};
		loginBtn.setOnClickListener(cl);

		agreeBtn.setOnClickListener(cl);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Default result if the user backs out; the success paths overwrite it.
		setActResult(RESULT_CANCELED);
	}

	/**
	 * Maps the two local dialog ids to their messages and passes every other id to PPDialog.
	 */
	protected int getErrorDiagMsgId(int diagId) {
		if (diagId == DIAG_REG_ERROR) {
			return get_string("pp_err_reg_sns_token_twt");
		} else if (diagId == DIAG_TWT_ERROR) {
			return get_string("pp_err_twt_login_wrong");
		}
		return super.getErrorDiagMsgId(diagId);
	}

	/**
	 * Valid user input in the text field?
	 * 
	 * @return true if both the id and the password are filled in
	 */
	protected boolean isValidInput() {
		// The password is checked before the id, so when both are empty both warnings show and the
		// id field ends up with focus.
		boolean isValid = true;
		if (passwdEt.getText().length() == 0) {
			warnPasswdTv.setVisibility(View.VISIBLE);
			passwdEt.requestFocus();
			isValid = false;
		}
		if (idEt.getText().length() == 0) {
			warnIdTv.setVisibility(View.VISIBLE);
			idEt.requestFocus();
			isValid = false;
		}

		return isValid;
	}

	@Override
	protected int getContentId() {
		return get_layout("pp_diag_twt_login");
	}

	@Override
	protected int getButtonId() {
		return get_layout("pp_diag_twt_login_btn");
	}

	@Override
	protected String getDiagTitle() {
		// The signup title is used in the same two cases that show the EULA block in onCreate.
		if(isExternLogin || isShowEulaInPostLoginFlow)
			return getResources().getString(ResourceUtil.get_string("pp_twt_signup_pp"));
		else
		return getResources().getString(get_string("pp_twt_login"));
	}

	@Override
	protected boolean useBackgroundImage() {
		return false;
	}

	/**
	 * Shared by both fields, so typing in either one hides both warnings.
	 */
	class EmptyTextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			warnIdTv.setVisibility(View.GONE);
			warnPasswdTv.setVisibility(View.GONE);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

	}

	/**
	 * The result is always tagged with SnsService.TWT; the token and secret are added only after a
	 * login has stored a non-empty token.
	 */
	private void setActResult(int resCode) {
		Intent i = new Intent();
		i.putExtra("SNS", SnsService.TWT);
		if (loginAccessToken.length() > 0) {
			i.putExtra("SNS_LOGIN_TOKEN", loginAccessToken);
			i.putExtra("SNS_LOGIN_TOKEN_SECRET", loginAccessTokenSecret);
		}
		setResult(resCode, i);
	}

}
