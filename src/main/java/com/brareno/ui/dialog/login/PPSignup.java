/*
 * Runs the signup dialog, which collects an email, a nickname and a password, checks each one as
 * the user types, and asks the server through PPCore.checkDuplicate whether the email or nickname
 * is already taken. The approve button submits the form through PPCore.register. If the server
 * reports a duplicate account, the dialog tries to log in with the same email and password
 * instead. The visibility of each warning TextView is set by the watchers and by the server
 * callbacks, then read again at approve time to decide whether that field passes. Every outcome
 * reaches the opener as a setResult code followed by finish: login, SNS login, merge, signup or
 * cancel.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A PPDialog subclass whose widget fields are filled by setWidget and then wired by setListener,
 * so that order in onCreate must be kept.
 */
public class PPSignup extends PPDialog {
	/**
	 * Bundle key for the saved field values, stored as a string array in the order email,
	 * nickname, password; onRestoreInstanceState reads it back by those indexes.
	 */
	private static String		BDL_KEY_VAL		= "VALS";

	PPDialogEditItem			email, nick, pass;
	/**
	 * A visible warning marks its field as failing: checkValidity and checkNicknameValid reject a
	 * field whose warning is showing, even when its format is valid.
	 */
	TextView					emailWarn, nickWarn, passWarn;
	Button						loginBtn, apprvBtn, cancelBtn;
	LinearLayout				facebookLoginBtn, aldanexLoginBtn, twitterLoginBtn;
	/**
	 * Read from the "FLOW" intent extra and consulted only by onBackPressed; it is null when the
	 * extra is absent.
	 */
	MembershipProcessController.LoginFlow	flow;
	Bundle						openerBundle	= null;

	/**
	 * Dialog id passed to showDialog after a failed fallback login; getErrorDiagMsgId maps it to
	 * its message.
	 */
	final int					DIAG_LOGIN_ERROR = 931;

	// Facebook Login 완료를 기다린다.
	AtomicBoolean isSnsProcessingFB = new AtomicBoolean(false);

	// Twitter Login 완료를 기다린다.
	AtomicBoolean isSnsProcessingTWT = new AtomicBoolean(false);

	// Aldanex Login 완료를 기다린다.
	AtomicBoolean	isSnsProcessingAldanex = new AtomicBoolean(false);

	TextView					tvEula, tvEulaLoc, tvEulaPrivacy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setWidget runs after super.onCreate and before setListener, because the listeners read
		// the views that setWidget looks up.
		super.onCreate(savedInstanceState);

		setWidget();

		// 경고 메시지 초기화
		emailWarn.setVisibility(View.GONE);
		nickWarn.setVisibility(View.GONE);
		passWarn.setVisibility(View.GONE);

		// getSerializableExtra returns null when there is no "FLOW" extra, which leaves back
		// presses ignored.
		flow = (MembershipProcessController.LoginFlow) getIntent().getSerializableExtra("FLOW");
		
		int paddingLeft = contentLayout.getPaddingLeft();
		int paddingRight = contentLayout.getPaddingRight();
		int paddingBottom = contentLayout.getPaddingBottom();
		// setPadding takes raw pixels, so the top padding of 9 and the padding of 7 and 14 below
		// are not scaled by density.
		contentLayout.setPadding(paddingLeft, 9, paddingRight, paddingBottom);
		
		btnLayout.setBackgroundResource(ResourceUtil.get_drawable("pp_diag_bottom_bg_1"));
		paddingLeft = btnLayout.getPaddingLeft();
		paddingRight = btnLayout.getPaddingRight();
		btnLayout.setPadding(paddingLeft, 7, paddingRight, 14);

		UIHelper.setEulaHyperLink(this);
		// The cancel button is made visible only in standalone mode; otherwise it keeps whatever
		// visibility the layout gives it.
		if(PPCore.getInstance().getConfig().optionalConfig.isStandalone) {
			cancelBtn.setVisibility(View.VISIBLE);
		}
		setListener();
	}
	private void setListener() {
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns result code 12 with no data and closes the dialog.
				setResult(12);
				finish();
			}
		});

		facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAndSet returns the previous value, so only the first click sets result 23 and
				// finishes; this class never resets the flag, so later clicks do nothing.
				boolean prevSnsProcessingStatus = isSnsProcessingFB.getAndSet(true); 
				if (!prevSnsProcessingStatus) {
					Intent extra = new Intent();
					extra.putExtra("SNS_LOGIN_REGISTER", "login");
					setResult(23, extra);
					finish();
				}
			}
		});

		twitterLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same isSnsProcessingFB flag as the Facebook button, so after a click on
				// either button neither one reacts again; the result code is 24.
				boolean prevSnsProcessingStatus = isSnsProcessingFB.getAndSet(true); 
				if (!prevSnsProcessingStatus) {
					Intent extra = new Intent();
					extra.putExtra("SNS_LOGIN_REGISTER", "login");
					setResult(24, extra);
					finish();
				}
			}
		});
		
		// aldanexLoginBtn is null unless the locale is Korean or the app uses aldanex auth.
		if(Util.isShowAldanexLoginBtn()) {
			// Same one-shot guard with its own flag; the result code is 25.
			aldanexLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean prev = isSnsProcessingAldanex.getAndSet(true);
					if(!prev){
						Intent extra = new Intent();
						extra.putExtra("SNS_LOGIN_REGISTER", "login");
						setResult(25,extra);
						finish();
					}
				}
			});
		}

		// setFilters replaces any existing filters, so only the no-space filter applies to the
		// email field.
		email.getEdit().setFilters(new InputFilter[] {new NonSpaceInputFilter()});
		// The anonymous subclass fills in the empty checkDuplicate hook of the static watcher so
		// that it can reach this dialog's server check.
		email.getEdit().addTextChangedListener(new EamilTextWatcher(emailWarn){
			@Override
			public void afterTextChanged(android.text.Editable s) {
				super.afterTextChanged(s);
				// Fills an empty nickname with the part before the first "@", for example
				// "kim@mail" gives "kim". The nickname's filters still apply, so a 15-character
				// prefix is cut to 12. Once the nickname has text, later email edits leave it
				// alone. The append also fires the nickname watcher.
				if(s.toString().contains("@") && nick.getEdit().length() == 0){
					nick.getEdit().append(s.toString().substring(0,s.toString().indexOf("@")));
				}
			};


			@Override
			public void checkDuplicate(String txt,MemberAttribute attr) {
				// Ignores attr and always checks as EMAIL.
				PPSignup.this.checkDuplicate(txt,MemberAttribute.EMAIL);

			}
		});

		// One instance handles both text changes and focus changes, so both paths share the same
		// checks and icon updates.
		NickNameListener nicknameListener = new NickNameListener();
		nick.getEdit().addTextChangedListener(nicknameListener);
		nick.getEdit().setOnFocusChangeListener(nicknameListener);
		// Caps the nickname at 12 characters and rejects spaces.
		nick.getEdit().setFilters(new InputFilter[] {new InputFilter.LengthFilter(12),new NonSpaceInputFilter()});

		// The password listener is given the approve button so that the keyboard's Done action can
		// submit the form.
		PasswordListener listener = new PasswordListener(passWarn,apprvBtn);
		pass.getEdit().addTextChangedListener(listener);
		pass.getEdit().setOnEditorActionListener(listener);

		apprvBtn.setOnClickListener(new ApproveBtnListener());
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the dialog with RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void setWidget() {
		// Views are looked up by resource name through ResourceUtil, not by R constants.
		email = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_signup_email"));
		email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		nick = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_signup_nick"));

		pass = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_signup_pass"));
		// Setting the password input type switches a TextView to a monospace font, so
		// Typeface.DEFAULT is set afterwards to bring back the normal font.
		pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
		pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		pass.getEdit().setTypeface(Typeface.DEFAULT);

		emailWarn = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_email_warn"));
		nickWarn = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_nick_warn"));
		passWarn = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_pass_warn"));

		loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_loginBtn"));

		facebookLoginBtn = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_facebook_signup_loginBtn"));
		twitterLoginBtn = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_twitter_signup_loginBtn"));
		
		// Leaving this null outside Korea or aldanex-auth apps keeps the aldanex button unused.
		if(!Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage()) && !Util.isAldanexAuthInsteadofSignUp(PPCore.getInstance().getConfig().appId))
			aldanexLoginBtn = null;
		else
			aldanexLoginBtn = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_aldanex_signup_loginBtn"));
		
		apprvBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_apprvBtn"));
		cancelBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_cancelBtn"));

		// Only the SNS group is hidden; the button fields are still looked up and their listeners
		// still attached.
		if(PPCore.getInstance().isUsingChineseSNS()) {
			findViewById(ResourceUtil.get_id("lay_sns_login")).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// vals is null when the state was not written by onSaveInstanceState, and then the fields
		// keep their current text.
		String[] vals = savedInstanceState.getStringArray(BDL_KEY_VAL);
		if (null != vals) {
			email.getEdit().setText(vals[0]);
			nick.getEdit().setText(vals[1]);
			pass.getEdit().setText(vals[2]);
		}

		// 에디트컨트롤 텍스트 전부입력후 커서를 오른쪽으로
		email.getEdit().setSelection(email.getEditVal().length());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Bundle bdl = new Bundle();
		// The array order must match the indexes read in onRestoreInstanceState.
		bdl.putStringArray(BDL_KEY_VAL, new String[] { email.getEditVal(), nick.getEditVal(), pass.getEditVal() });
		outState.putAll(bdl);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// In any other flow, including a null flow, back is ignored and the dialog stays open.
		if (flow == MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected String getDiagTitle() {
		return Utility.getResourceSafely(getResources(),ResourceUtil.get_string("pp_signup"));
	}
	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_diag_signup");
	}

	@Override
	protected int getButtonId() {
		// Uses the same Util.isShowAldanexLoginBtn test that guards the Aldanex click listener in
		// setListener.
		return Util.isShowAldanexLoginBtn() ? ResourceUtil.get_layout("pp_diag_signup_btn_with_aldanex") : ResourceUtil.get_layout("pp_diag_signup_btn");
	}

	/**
	 * Sends one duplicate check for the email or the nickname and updates that field's warning
	 * from the reply. The nickname field's loading indicator and icons are used for both kinds of
	 * check.
	 */
	private void checkDuplicate(String txt,MemberAttribute mode) {
		ApiCallback<MemberAttirbuteDupCheckResult> dupCb = new ApiCallbackAdapter<MemberAttirbuteDupCheckResult>() {

			@Override
			public void onError(Throwable e) {
				nick.getLoading().setVisibility(View.GONE);
				// Request failures and timeouts hide the warning, so a server that cannot be
				// reached leaves the field to be judged by format alone at approve time.
				if(e instanceof RequestFailException || e instanceof TimeoutException){
					if(mode == MemberAttribute.NICKNAME)
						nickWarn.setVisibility(View.GONE);
					else 
						emailWarn.setVisibility(View.GONE);
					return;
				}
				// Any other error shows the warning with whatever text it already holds; for a
				// nickname it also shows the rejected icon, since 2 is NICKNAME_SHOW_NO.
				if (mode == MemberAttribute.NICKNAME) {
					nickWarn.setVisibility(View.VISIBLE);
					showNicknameCheckIcon(2);
				} else {
					emailWarn.setVisibility(View.VISIBLE);
				}


			}

			@Override
			public void onSuccess(MemberAttirbuteDupCheckResult result) {
				nick.getLoading().setVisibility(View.GONE);

				// Result values not handled in a branch leave the warning as it was; email has no
				// NGWORD case.
				switch (mode) {
					case EMAIL:
						if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
							emailWarn.setVisibility(View.GONE);
						} else if (result == MemberAttirbuteDupCheckResult.INVALID) {
							emailWarn.setVisibility(View.VISIBLE);
							emailWarn.setText(PPSignup.this.getString(ResourceUtil.get_string("pp_signup_email_wrong")));
						} else if (result == MemberAttirbuteDupCheckResult.DUPLICATE) {
							emailWarn.setVisibility(View.VISIBLE);
							emailWarn.setText(PPSignup.this.getString(ResourceUtil.get_string("pp_signup_email_wrong_already")));
						}
						break;
					case NICKNAME:
						// Only AVAILABLE shows the OK icon. DUPLICATE and NGWORD show the warning
						// but leave both icons hidden, as onPrepare left them.
						if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
							nickWarn.setVisibility(View.GONE);
							showNicknameCheckIcon(NICKNAME_SHOW_OK);
						} else if (result == MemberAttirbuteDupCheckResult.DUPLICATE) {
							nickWarn.setVisibility(View.VISIBLE);
							nickWarn.setText(PPSignup.this.getString(ResourceUtil.get_string("pp_signup_nick_wrong_already")));
						}else if (result == MemberAttirbuteDupCheckResult.NGWORD) {
							nickWarn.setVisibility(View.VISIBLE);
							nickWarn.setText(PPSignup.this.getString(ResourceUtil.get_string("pp_signup_nick_wrong_ngword")));
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onPrepare() {
				nick.getLoading().setVisibility(View.VISIBLE);
				nick.getIconNO().setVisibility(View.GONE);
				nick.getIconOK().setVisibility(View.GONE);
			}
		};

		PPCore.getInstance().checkDuplicate(dupCb, mode, txt.toString());
	}

	/**
	 * States for showNicknameCheckIcon; any value other than 1 or 2 hides both icons.
	 */
	private static final int NICKNAME_GONE = 0;
	private static final int NICKNAME_SHOW_OK = 1;
	private static final int NICKNAME_SHOW_NO = 2;

	private void showNicknameCheckIcon(int state) {
		switch(state){
			case NICKNAME_SHOW_OK:
				nick.getIconNO().setVisibility(View.GONE);
				nick.getIconOK().setVisibility(View.VISIBLE);
				break;
			case NICKNAME_SHOW_NO:
				nick.getIconOK().setVisibility(View.GONE);
				nick.getIconNO().setVisibility(View.VISIBLE);
				break;
			default:
				nick.getIconNO().setVisibility(View.GONE);
				nick.getIconOK().setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * Fails when the format is wrong or the warning is already showing, for example after a server
	 * check. The given text is set only when the warning was hidden, so an email warning saying
	 * "already" from a server check is kept and the field fails.
	 */
	private boolean checkValidity(MemberAttribute attr,PPDialogEditItem item,TextView warnView,int warnTextResId) {
		boolean valid = true;
		if (!MemberValidator.isValidMemberAttrFormat(attr, item.getEditVal()) || warnView.getVisibility() == View.VISIBLE) {
			valid = false;
			if (warnView.getVisibility() != View.VISIBLE)
				warnView.setText(warnTextResId);
			warnView.setVisibility(View.VISIBLE);
		}
		return valid;
	}

	/**
	 * Works like checkValidity, but also shows the rejected icon and keeps an NGWORD warning text
	 * as it is. Otherwise it writes the length text when the format fails, or the "already" text
	 * when the format passes but the warning was showing.
	 */
	private boolean checkNicknameValid() {
		boolean valid = true;
		if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal())
			|| nickWarn.getVisibility() == View.VISIBLE) {
			valid = false;
			nickWarn.setVisibility(View.VISIBLE);
			showNicknameCheckIcon(NICKNAME_SHOW_NO);
			if (!nickWarn.getText().equals(getString(ResourceUtil.get_string("pp_signup_nick_wrong_ngword")))) {
				if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, nick.getEditVal())) {
					nickWarn.setText(ResourceUtil.get_string("pp_signup_nick_wrong_length"));
				} else {
					nickWarn.setText(ResourceUtil.get_string("pp_signup_nick_wrong_already"));
				}
			}
		}
		return valid;
	}

	private final class ApproveBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The isLoading check keeps a second tap from sending another register request while
			// one is running.
			if (!isLoading()) {
				boolean emailValid, nickValid, passValid;
				// All three checks are run without short-circuiting, so every invalid field shows
				// its warning at once.
				emailValid = checkValidity(MemberAttribute.EMAIL, email, emailWarn, ResourceUtil.get_string("pp_signup_email_wrong"));
				nickValid = checkNicknameValid();
				passValid = checkValidity(MemberAttribute.PASSWORD, pass, passWarn, ResourceUtil.get_string("pp_signup_pass_wrong"));

				if (emailValid && nickValid && passValid) {
					// The button is enabled again when RegisterCallback or its fallback login
					// reports an error.
					apprvBtn.setEnabled(false);
					// The value returned by register is passed to showLoading.
					showLoading(PPCore.getInstance().register(new RegisterCallback(), email.getEditVal(), nick.getEditVal(), pass.getEditVal()));
				}
			}
		}
	}

	/**
	 * A static watcher whose checkDuplicate hook does nothing, so a server check happens only when
	 * a subclass overrides the hook, as setListener does.
	 */
	static class EamilTextWatcher implements TextWatcher{
		TextView emailWarn;
		public EamilTextWatcher(TextView emailWarnTv){
			emailWarn =emailWarnTv;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			// A valid format hides the warning and calls the hook; an invalid one shows the format
			// warning, which the server reply never replaces.
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())){
				emailWarn.setVisibility(View.GONE);
				checkDuplicate(s.toString(),MemberAttribute.EMAIL);
			}
			else {
				emailWarn.setVisibility(View.VISIBLE);
				emailWarn.setText(ResourceUtil.get_string("pp_signup_email_wrong"));
			}
		}

		public void checkDuplicate(String txt,MemberAttribute attr){};
	};

	/**
	 * An inner class rather than a static one, so it can call checkDuplicate and
	 * showNicknameCheckIcon on the dialog.
	 */
	private final class NickNameListener implements TextWatcher,View.OnFocusChangeListener {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// Each edit that leaves a valid nickname sends a new server check; nothing combines
			// repeated edits into one request.
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.NICKNAME, str)) {
				checkDuplicate(str,MemberAttribute.NICKNAME);
			} else {
				showNicknameCheckIcon(NICKNAME_GONE);
				nickWarn.setVisibility(View.VISIBLE);
				nickWarn.setText(PPSignup.this.getString(ResourceUtil.get_string("pp_signup_nick_wrong_length")));
			}
		}
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Any focus change hides both icons. On losing focus the server check is sent again
			// when the text is longer than one character, whatever its format: "a" is skipped and
			// "ab" is checked.
			showNicknameCheckIcon(NICKNAME_GONE);
			if (!hasFocus) {
				String str = nick.getEdit().getText().toString();
				if (str.length() > 1)
					checkDuplicate(str,MemberAttribute.NICKNAME);
			}
		}
	};

	/**
	 * Static, so it holds the warning view and approve button it was built with.
	 */
	static class PasswordListener implements TextWatcher,TextView.OnEditorActionListener {
		TextView passWarn;
		Button apprvBtn;
		public PasswordListener(TextView passWarn ,Button apprvBtn ) {
			this.passWarn =passWarn;
			this.apprvBtn = apprvBtn;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			if (MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, str)) {
				passWarn.setVisibility(View.GONE);
			}
			else {
				passWarn.setVisibility(View.VISIBLE);
				passWarn.setText(ResourceUtil.get_string("pp_signup_pass_wrong"));
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Catches both the IME Done action, where event may be null, and an Enter key event.
			// Returning false lets TextView apply its default handling for the action.
			if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				apprvBtn.performClick();
			}
			return false;
		}
	};


	/**
	 * Created here only with the no-argument constructor, so the SNS fields stay null and a merge
	 * uses the email intent.
	 */
	private final class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {
		private String snsCd = null;
		private String snsToken = null;
		private String snsTokenSecret = null;

		RegisterCallback(){
		}

		RegisterCallback(String snsCd, String snsToken, String snsTokenSecret){
			this.snsCd = snsCd;
			this.snsToken = snsToken;
			this.snsTokenSecret = snsTokenSecret;
		}

		@Override
		public void onAlreadyRunning() {
			// Only ends the loading indicator.
			stopLoading();
		};
		@Override
		public void onError(Throwable e) {
			if (e instanceof ApiFailException) {
				ApiFailException apiE = (ApiFailException) e;

				// For a duplicate account, loading stays on and the dialog logs in with the same
				// email and password instead.
				if (apiE.resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
					tryLogin();
				} else {
					stopLoading();
					apprvBtn.setEnabled(true);
					// Other API errors stop loading, re-enable the button and keep the dialog open,
					// unless a merge is required, which hands off to the caller with code 777.
					if(apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
						// The "apps" error parameter is saved before the merge result code is
						// returned.
						LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));

						if(snsToken == null) {
							// 일반 회원가입
							setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE, 
									DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(), nick.getEditVal()));
						}
						else {
							// SNS 회원가입
							setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE,
									DialogUtil.createMemberMergeSNSIntent(nick.getEditVal(), snsCd, snsToken, snsTokenSecret));
						}
						finish();
					}
				}
			} else {
				// Errors that are not API failures show the error dialog and leave the form open
				// for another try.
				stopLoading();
				showErrorDiaglog(e);
				apprvBtn.setEnabled(true);
			}
		}

		private void tryLogin() {
			// Only onError is overridden; every other outcome is handled by
			// DialogUtil.DialogLoginCallback.
			PPCore.getInstance().login(new DialogUtil.DialogLoginCallback(PPSignup.this) {
				@Override
				public void onError(Throwable e) {
					stopLoading();
					apprvBtn.setEnabled(true);
					if (e instanceof ApiFailException) {
						ApiFailException apiE = (ApiFailException) e;
						// A member authentication failure shows DIAG_LOGIN_ERROR, whose message
						// getErrorDiagMsgId supplies.
						if (apiE.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
							showDialog(DIAG_LOGIN_ERROR);
						} else if(apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
							LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
							setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE, 
									DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(), nick.getEditVal()));
							finish();
						} else {
							showErrorDiaglog(e);
						}
					}else
						showErrorDiaglog(e);
				}
			}, email.getEditVal(), pass.getEditVal(),false, UIHelper.getSDKVersion());
		}

		@Override
		public void onSuccess(RegisterResult result) {
			// getApps may return null, and the apps are saved only when present.
			ArrayList<App> apps = result.getApps();
			if (apps != null)
				LoginControllerDataStore.saveMergedApps(apps);

			// Without SNS data the result is RESCODE_SIGNUP_OPTIONINFO; SNS signup gives RESULT_OK.
			int resCode = LoginController.RESCODE_SIGNUP_OPTIONINFO;

			if (snsCd != null) {
				resCode = RESULT_OK;	// SNS 회원가입이면 RESULT_OK 반환.
			}
			
			// Checked last so that adult authentication wins over both other codes.
			if(PPCore.getInstance().isRequireAdultAuth())
				resCode = LoginController.RESCODE_SIGNUP_ADULT;

			// The result is set before finish so that the opener receives it.
			setResult(resCode);
			stopLoading();
			finish();
		}
	}

	@Override
	protected int getErrorDiagMsgId(int id) {
		// Maps DIAG_LOGIN_ERROR to the login failure string; every other id is handled by
		// PPDialog.
		switch (id) {
		case DIAG_LOGIN_ERROR:
			return ResourceUtil.get_string("pp_login_fail");
		default:
			return super.getErrorDiagMsgId(id);
		}
	}
}
