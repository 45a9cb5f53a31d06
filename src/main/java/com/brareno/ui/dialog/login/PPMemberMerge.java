/*
 * Runs the signup dialog for an unregistered user. It checks the email and password format and
 * registers them through PPCore. If the account already exists, it tries a login with the same
 * credentials instead. Any failure that needs a merge saves the "apps" parameter and returns the
 * merge code. The social buttons only set a result code and finish. onActivityResult handles an
 * SNS token returned for snsLoginReqCode by calling externLogin with the same success, merge and
 * error handling. Per-service AtomicBoolean flags stop one social button from setting its result
 * twice.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Signup dialog shown when a member must be created or merged. Results: RESULT_OK on register or
 * login success, 777 for merge, 8820 for email login, and 23, 24 or 25 for Facebook, Twitter or
 * Aldanex login with extra "SNS_LOGIN_REGISTER"="login".
 */
public class PPMemberMerge extends PPDialog {

    PPDialogEditItem email;
    PPDialogEditItem pass;
    TextView emailWarn;
    TextView passWarn;
    Button apprvBtn;
    Button cancelBtn;
    Button loginBtn;
    TextView msg1;
    TextView eula;
    TextView eula_privacy;
    TextView eula_loc;

    /**
     * Read from the MEMBER_NAME extra. It is sent as the nickname in register and in every merge
     * intent built here.
     */
    String nickname;
    /**
     * Read from the ETC extra, defaulting to 0. setWidget uses it to choose the intro message.
     */
    int reqCode;

    LinearLayout facebookLoginBtn;
    LinearLayout twitterLoginBtn;
    LinearLayout aldanexLoginBtn;

    final int DIAG_LOGIN_ERROR = 931;
    /**
     * The only request code onActivityResult acts on.
     */
    private final int snsLoginReqCode = UIHelper.REQ_CODE_SNS_LOGIN_FOR_REGISTER;
    /**
     * A click calls getAndSet(true) on its flag, so only the first click sets a result.
     * onActivityResult clears the FB and TWT flags when a result for that service comes back.
     */
    AtomicBoolean isSnsProcessingFB = new AtomicBoolean(false);
    AtomicBoolean isSnsProcessingTWT = new AtomicBoolean(false);
    AtomicBoolean isSnsProcessingAldanex = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getIntent().getExtras() must not be null, so the dialog has to be started with extras.
        nickname = this.getIntent().getExtras().getString("MEMBER_NAME");
        reqCode = this.getIntent().getExtras().getInt("ETC", 0);

        // setWidget has to run first, because setListener attaches listeners to the views it
        // finds.
        setWidget();
        setListener();

        int paddingLeft = contentLayout.getPaddingLeft();
        int paddingRight = contentLayout.getPaddingRight();
        int paddingBottom = contentLayout.getPaddingBottom();
        // setPadding takes pixels, so the top inset is 7 px on every density. The button layout
        // gets 7 px on top and 14 px at the bottom.
        contentLayout.setPadding(paddingLeft, 7, paddingRight, paddingBottom);

        paddingLeft = btnLayout.getPaddingLeft();
        paddingRight = btnLayout.getPaddingRight();
        btnLayout.setPadding(paddingLeft, 7, paddingRight, 14);
    }

    private void setListener() {
        eula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(
                        ResourceUtil.get_string("pp_eula"), ResourceUtil.get_string("pp_eula_url")));
            }
        });

        eula_privacy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(
                        ResourceUtil.get_string("pp_eula_privacy"),
                        ResourceUtil.get_string("pp_eula_privacy_url")));
            }
        });

        eula_loc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UIHelper.showEula(PPMemberMerge.this, new EulaLinkItem(
                        ResourceUtil.get_string("pp_eula_loc"),
                        ResourceUtil.get_string("pp_eula_loc_long"),
                        ResourceUtil.get_string("pp_eula_loc_url")));
            }
        });

        apprvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndRegisterUser();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The filter keeps spaces out of the email. The PPSignup watcher updates emailWarn, whose
        // visibility checkAndRegisterUser later reads as part of validation.
        email.getEdit().setFilters(new InputFilter[] { new NonSpaceInputFilter() });
        email.getEdit().addTextChangedListener((new PPSignup.EamilTextWatcher(emailWarn)));

        // One PasswordListener serves as both the text watcher and the editor action listener. It
        // is given passWarn and apprvBtn.
        PPSignup.PasswordListener listener = new PPSignup.PasswordListener(passWarn, apprvBtn);
        pass.getEdit().addTextChangedListener(listener);
        pass.getEdit().setOnEditorActionListener(listener);

        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result 8820 hands control back to the caller, which opens the email login.
                setResult(8820);
                finish();
            }
        });
        
        facebookLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAndSet returns the old value. On two quick taps, the first sees false, sets
                // result 23 and finishes, and the second sees true and does nothing.
                final boolean prevSnsProcessingStatus = isSnsProcessingFB.getAndSet(true);
                if(!prevSnsProcessingStatus) {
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
                final boolean prevSnsProcessingStatus = isSnsProcessingTWT.getAndSet(true);
                if(!prevSnsProcessingStatus) {
                    Intent extra = new Intent();
                    extra.putExtra("SNS_LOGIN_REGISTER", "login");
                    setResult(24, extra);
                    finish();
                }
            }
        });

        // aldanexLoginBtn is null unless setWidget found Korean language or Aldanex auth for the app
        // id, so the listener is attached only under this check.
        if (Util.isShowAldanexLoginBtn()) {
            aldanexLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final boolean prevSnsProcessingStatus = isSnsProcessingAldanex.getAndSet(true);
                    if(!prevSnsProcessingStatus) {
                        Intent extra = new Intent();
                        extra.putExtra("SNS_LOGIN_REGISTER", "login");
                        setResult(25, extra);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Constructs widget
     */
    private void setWidget() {

        email = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_signup_email"));
        email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        pass = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_signup_pass"));
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        pass.getEdit().setTypeface(Typeface.DEFAULT);

        eula = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_eula"));
        eula.setText(Html.fromHtml(String.format("<u>%s</u>",
                Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_eula")))));
        eula_privacy = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_eula_privacy"));
        eula_privacy.setText(Html.fromHtml(String.format("<u>%s</u>",
                Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_eula_privacy")))));
        eula_loc = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_eula_loc"));
        eula_loc.setText(Html.fromHtml(String.format("<u>%s</u>",
                Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_eula_loc")))));
        // Outside a Korean locale, the location terms link and the pipe before it are hidden.
        if (!Utility.isKoreanLocale()) {
            TextView secondPipe = (TextView) findViewById(ResourceUtil.get_id("pp_diag_tv_second_pipe"));
            secondPipe.setVisibility(View.GONE);
            eula_loc.setVisibility(View.GONE);
        }

        emailWarn = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_email_warn"));
        passWarn = (TextView) findViewById(ResourceUtil.get_id("pp_diag_signup_pass_warn"));

        apprvBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_apprvBtn"));
        cancelBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_cancelBtn"));
        loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_loginBtn"));
        msg1 = (TextView) findViewById(ResourceUtil.get_id("pp_member_merge_msg1"));
        // The intro text depends on how the merge was requested. For example,
        // REQ_CODE_ANONY_MERGE_PAYMENT shows pp_merge_regi_to_pay. Any other value, including the
        // default 0, shows two messages joined by a newline.
        if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND || reqCode == UIHelper.REQ_CODE_ANONY_MERGE_REQUEST_FRND) {
            msg1.setText(getString(ResourceUtil.get_string("pp_merge_regi_add_friend")));
        } else if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE) {
            msg1.setText(getString(ResourceUtil.get_string("pp_merge_regi_to_edit")));
        } else if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) {
            msg1.setText(getString(ResourceUtil.get_string("pp_merge_regi_to_pay")));
        } else if (reqCode == UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE) {
            msg1.setText(getString(ResourceUtil.get_string("pp_achv_regi_compare")));
        } else {
            msg1.setText(getString(ResourceUtil.get_string("pp_diag_member_merge_1")) + "\n"
                    + getString(ResourceUtil.get_string("pp_diag_member_merge_2")));
        }

        facebookLoginBtn = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_facebook_signup_loginBtn"));

        twitterLoginBtn = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_twitter_signup_loginBtn"));

        Locale localCountry = Locale.getDefault();
        String currentLanguage = localCountry.getLanguage();

        // Only the language is compared, so any locale whose language is "ko" counts, whatever its
        // country.
        boolean isKorean = currentLanguage.equals(Locale.KOREA.getLanguage());
        
        if (isKorean || Util.isAldanexAuthInsteadofSignUp(PPCore.getInstance().getConfig().appId)) {
            aldanexLoginBtn = (LinearLayout) findViewById(ResourceUtil.get_id("pp_diag_aldanex_signup_loginBtn"));
        }
        else {
            // The field is set to null explicitly, so the button is absent when neither condition
            // holds.
            aldanexLoginBtn = null;
        }
        
        // The whole social login row is hidden, but setListener still attaches click listeners to
        // its buttons.
        if(PPCore.getInstance().isUsingChineseSNS()){
            View v = findViewById(ResourceUtil.get_id("lay_sns_login"));
            v.setVisibility(View.GONE);
        }
       
    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_diag_member_merge");
    }

    @Override
    protected int getButtonId() {
        // This must agree with the aldanex button handling, since the layout that contains that
        // button is chosen here.
        if (Util.isShowAldanexLoginBtn())
            return ResourceUtil.get_layout("pp_diag_member_merge_btn_with_aldanex");
        else
            return ResourceUtil.get_layout("pp_diag_member_merge_btn");
    }

    @Override
    protected String getDiagTitle() {
        return getString(ResourceUtil.get_string("pp_signup"));
    }

    /**
     * Checks from form and register user
     */
    private void checkAndRegisterUser() {
        // 이메일과 비밀번호 두개 바라고 있다.

        boolean isValid = true;

        // The email fails if its format is invalid or if the watcher has already shown a warning.
        // An existing warning text is kept, and only a hidden warning gets the generic wrong-email
        // text.
        if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, email.getEditVal())
                || emailWarn.getVisibility() == View.VISIBLE) {
            isValid = false;
            if (emailWarn.getVisibility() != View.VISIBLE) {
                emailWarn.setText(ResourceUtil.get_string("pp_signup_email_wrong"));
            }
            emailWarn.setVisibility(View.VISIBLE);
        }

        // The password fails on the same two conditions, but unlike the email its warning text is
        // always replaced.
        if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.PASSWORD, pass.getEditVal())
                || passWarn.getVisibility() == View.VISIBLE) {
            isValid = false;
            passWarn.setVisibility(View.VISIBLE);
            passWarn.setText(ResourceUtil.get_string("pp_signup_pass_wrong"));
        }

        if (isValid) {
            // The button is disabled to stop a second register request. It is re-enabled on every
            // error path, including the duplicate-account login path.
            apprvBtn.setEnabled(false);

            showLoading(PPCore.getInstance().register(new ApiCallbackAdapter<RegisterResult>() {
                @Override
                public void onAlreadyRunning() {
                    stopLoading();
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof ApiFailException) {
                        ApiFailException apiE = (ApiFailException) e;

                        // For a duplicate account, loading stays up and tryLogin tries the same
                        // credentials. tryLogin's callbacks then stop the loading and re-enable
                        // the button.
                        if (apiE.resultCode == ErrorCode.API_ERR_REGISTER_DUP_ACCOUNT) {
                            tryLogin();
                        } else {
                            stopLoading();
                            apprvBtn.setEnabled(true);
                            // Any other API failure stops loading and re-enables the button. A
                            // merge-required failure also saves the "apps" parameter and returns
                            // the typed credentials with this dialog's nickname.
                            if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                                LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
                                setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE,
                                        DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(), nickname));

                                finish();
                            } else {
                                showErrorDiaglog(e);
                            }
                        }

                    } else {
                        stopLoading();
                        showErrorDiaglog(e);
                        apprvBtn.setEnabled(true);
                    }

                }

                @Override
                public void onSuccess(RegisterResult result) {
                    // RESULT_OK is set before finish, so the caller sees success once the account
                    // is registered.
                    setResult(RESULT_OK);
                    stopLoading();
                    finish();
                }

                private void tryLogin() {

                    // This call's return value is not passed to showLoading. The indicator still
                    // shown from register stays up until one of these callbacks stops it.
                    PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {

                        @Override
                        public void onSuccess(Member result) {
                            stopLoading();
                            setResult(RESULT_OK);
                            finish();

                        }

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();
                            apprvBtn.setEnabled(true);
                            if (e instanceof ApiFailException) {
                                ApiFailException apiE = (ApiFailException) e;

                                if (apiE.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                                    // A failed login on an existing account shows
                                    // DIAG_LOGIN_ERROR, which getErrorDiagMsgId maps to
                                    // pp_login_fail.
                                    showDialog(DIAG_LOGIN_ERROR); // 로그인 에러 + 아이디
                                                                      // 비번 잘안되면
                                                                      // 나오는 것
                                } else if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                                    LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
                                    setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE,
                                            DialogUtil.createMemberMergeIntent(email.getEditVal(), pass.getEditVal(), nickname));

                                    finish();
                                } else {
                                    showErrorDiaglog(e);
                                }
                            } else {
                                showErrorDiaglog(e);
                            }

                        }
                    }, email.getEditVal(), pass.getEditVal(), false, UIHelper.getSDKVersion());
                }

            }, email.getEditVal(), nickname, pass.getEditVal()));
        }
    }

    /**
     * Only DIAG_LOGIN_ERROR is handled here, and every other id falls back to PPDialog's mapping.
     */
    @Override
    protected int getErrorDiagMsgId(int diagId) {
        int msgId;
        switch (diagId) {
            case DIAG_LOGIN_ERROR:
                msgId = ResourceUtil.get_string("pp_login_fail");
                break;
            default:
                msgId = super.getErrorDiagMsgId(diagId);
                break;
        }

        return msgId;
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The flag for the returned service is cleared whatever the result code is, so the user
        // can tap that button again after cancelling.
        if (requestCode == snsLoginReqCode && data != null) {
            SnsService snsCd = (SnsService) data.getSerializableExtra("SNS");
            if (snsCd == SnsService.FB) {
                isSnsProcessingFB.set(false);
            } else if (snsCd == SnsService.TWT) {
                isSnsProcessingTWT.set(false);
            }
        }

        // Only a successful result for snsLoginReqCode with data goes on to externLogin. The SNS
        // extra is cast and its enum name() is sent as the service code.
        if (resultCode == RESULT_OK && requestCode == snsLoginReqCode && data != null) {
            final String snsCd = ((SnsService) data.getSerializableExtra("SNS")).name();
            final String snsToken = data.getStringExtra("SNS_LOGIN_TOKEN");
            final String snsTokenSecret = data.getStringExtra("SNS_LOGIN_TOKEN_SECRET");

            // The token and secret from the returned intent go to externLogin. On success the
            // dialog finishes with RESULT_OK.
            showLoading(PPCore.getInstance().externLogin(new ApiCallbackAdapter<RegisterResult>() {
                @Override
                public void onAlreadyRunning() {
                    stopLoading();
                }

                @Override
                public void onError(Throwable e) {
                    if (e instanceof ApiFailException) {
                        ApiFailException apiE = (ApiFailException) e;

                        stopLoading();
                        apprvBtn.setEnabled(true);
                        // A merge-required failure builds the SNS merge intent from the nickname,
                        // service code, token and secret instead of an email and password.
                        if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                            LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
                            setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE, DialogUtil.createMemberMergeSNSIntent(nickname, snsCd, snsToken, snsTokenSecret));
                            finish();
                        } else {
                            showErrorDiaglog(e);
                        }

                    } else {
                        stopLoading();
                        showErrorDiaglog(e);
                        apprvBtn.setEnabled(true);
                    }

                }

                @Override
                public void onSuccess(RegisterResult result) {
                    setResult(RESULT_OK);
                    stopLoading();
                    finish();
                }

            }, snsCd, snsToken, snsTokenSecret, false));
        }
    }
    
}
