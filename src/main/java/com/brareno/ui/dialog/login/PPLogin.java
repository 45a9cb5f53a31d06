/*
 * Runs the login dialog: it collects an email and a password, makes sure neither is empty, and
 * then calls PPCore login. Failures become message dialogs or a member-merge result. onCreate
 * finds and sets up the views and then wires the listeners. Pressing Done or Enter in the password
 * field goes through the same click handler as the login button. The dialog ends only through
 * setResult and finish: 16 for forgotten password, RESULT_CANCELED for back, or the merge code
 * with an intent. Typed text survives recreation as a two-element string array.
 */
package com.brareno.ui.dialog.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPLogin extends PPDialog {
    PPDialogEditItem email;
    PPDialogEditItem pass;
    Button forgetPasswdBtn;
    Button loginBtn;

    /**
     * Bundle key for the array holding email at index 0 and password at index 1.
     * onSaveInstanceState writes it and onRestoreInstanceState reads it.
     */
    private static String BDL_KEY_VAL = "VALS"; 
    
    /**
     * Ids passed to showDialog. getErrorDiagMsgId maps each one to its message string, and any
     * other id goes to the superclass mapping.
     */
    final int DIAG_LOGIN_ERROR = 931;
    final int DIAG_PASSWD_ERROR = 932;
    final int DIAG_EMAIL_ERROR = 933;
    final int DIAG_BOTH_ERROR = 934;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        email = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_login_email"));
        email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        pass = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_login_pass"));
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Set after the input type, so the password field keeps the default typeface instead of
        // the one chosen when the password variation was applied.
        pass.getEdit().setTypeface(Typeface.DEFAULT);
        pass.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action comes from the soft keyboard's Done action, so it
                // is checked before its key code is read.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Going through performClick means the keyboard path gets the same empty-field
                    // checks as a tap. Returning false leaves the editor's default handling in
                    // place.
                    loginBtn.performClick();
                }
                return false;
            }
        });

        forgetPasswdBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_btn_forget_passwd"));

        loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_btn_login"));

        // btnLayout comes from PPDialog. It is set horizontal so the buttons from getButtonId sit
        // side by side.
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);

        setListener();
    }

    private void setListener() {
        forgetPasswdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 16 goes back to the caller, which decides what to show next.
                setResult(16);
                finish();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only length is checked here, not format. For example, email "a" with an empty
                // password shows DIAG_PASSWD_ERROR, and both empty shows DIAG_BOTH_ERROR.
                if (email.getEdit().length() != 0 && pass.getEdit().length() != 0) {
                    processLogin();
                } else if (email.getEdit().length() != 0) {
                    showDialog(DIAG_PASSWD_ERROR);
                } else if (pass.getEdit().length() != 0) {
                    showDialog(DIAG_EMAIL_ERROR);
                } else {
                    showDialog(DIAG_BOTH_ERROR);
                }
            }
        });
    }

    public void processLogin() {
        // While a request is already loading, further taps or Enter presses are ignored, so only
        // one login call is in flight.
        if (!isLoading()) {

            // Only onError is overridden here. Other outcomes come from
            // DialogUtil.DialogLoginCallback, built with this dialog. The call's return value
            // feeds showLoading.
            showLoading(PPCore.getInstance().login(
                    new DialogUtil.DialogLoginCallback(this) {
                        

                        @Override
                        public void onError(Throwable e) {

                            // Loading is stopped first, so the error dialog or finish happens with
                            // no loading indicator left up.
                            stopLoading();

                            if (e instanceof ApiFailException) {
                                ApiFailException apiE = (ApiFailException) e;
                                
                                if (apiE.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                                    showDialog(DIAG_LOGIN_ERROR); // 로그인 에러 + 아이디
                                                                      // 비번 잘안되면
                                                                      // 나오는 것
                                } else if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                                    // When a merge is required, the "apps" error parameter is
                                    // stored first. Then the typed credentials and the server's
                                    // "nickname" parameter go back to the caller in the merge
                                    // intent.
                                    LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
                                    setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE,
                                            DialogUtil.createMemberMergeIntent(email.getEditVal(),
                                                    pass.getEditVal(), apiE.errorParams.get("nickname").toString()));

                                    finish();
                                } else {
                                    showErrorDiaglog(e);// 그냥 에러 보여주기
                                }
                            } else {
                                showErrorDiaglog(e);
                            }
                        }
                    },
                    email.getEditVal(),
                    pass.getEditVal(),
                    false,
                    UIHelper.getSDKVersion())
                    );
        }
    }
    
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	// vals is null when no array was saved. In that case the fields keep their current text,
    	// and the cursor is still placed below.
    	String[] vals = savedInstanceState.getStringArray(BDL_KEY_VAL);
    	if (vals != null) {
    		if (email != null) {
    			email.getEdit().setText(vals[0]);
    		}
    		if (pass != null) {
    			pass.getEdit().setText(vals[1]);
    		}
    	}
    	if (email != null) {
    		email.getEdit().setSelection(email.getEditVal().length());
    	}
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Bundle bdl = new Bundle();
    	// The values are copied into outState before super runs, so they are stored along with the
    	// superclass state.
    	bdl.putStringArray(BDL_KEY_VAL, (new String[]{email.getEditVal(), pass.getEditVal()}));
    	outState.putAll(bdl);
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED rather than the superclass's back handling.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected String getDiagTitle() {
        return getString(ResourceUtil.get_string("pp_login"));
    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_diag_login");
    }

    @Override
    protected int getButtonId() {
        return ResourceUtil.get_layout("pp_diag_login_btn");
    }

    @Override
    protected int getErrorDiagMsgId(int diagId) {
        int msgId;
        switch (diagId) {
            case DIAG_LOGIN_ERROR:
                msgId = ResourceUtil.get_string("pp_login_fail");
                break;
            case DIAG_PASSWD_ERROR:
                msgId = ResourceUtil.get_string("pp_login_blank_password");
                break;
            case DIAG_EMAIL_ERROR:
                msgId = ResourceUtil.get_string("pp_login_blank_email");
                break;
            case DIAG_BOTH_ERROR:
                msgId = ResourceUtil.get_string("pp_login_blank");
                break;
            default:
                msgId = super.getErrorDiagMsgId(diagId);
                break;
        }

        return msgId;
    }    
}
