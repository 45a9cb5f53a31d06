/*
 * Adult verification dialog: the user enters a name and a number split over a 6-character field
 * and a 7-character field, and the approve button sends them to PPCore.authAdult. Input is first
 * checked locally by isWrongValue, which shows a warning text. TvWatcher hides that warning again
 * once all three fields reach valid lengths. Success returns RESULT_OK to the caller and cancel
 * returns RESULT_CANCELED. Failures show an error dialog, reset fields through initWidget and
 * notify the app delegate.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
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
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPAdultApprove extends PPDialog {

    Button apprvBtn, cancelBtn;
    PPDialogEditItem name;
    EditText ssn1, ssn2;
    TextView tvWarn;

    final int ssn2EditId = 383838;

    final int DIAG_SSN_OVER = 931;
    final int DIAG_SSN_FAIL = 941;

    /**
     * Maps the two dialog ids defined in this class to their message strings and leaves every
     * other id to the superclass.
     */
    @Override
    protected int getErrorDiagMsgId(int id) {
        if (id == DIAG_SSN_OVER)
            return ResourceUtil.get_string("pp_err_ssn_auth_limit_exceed");
        if (id == DIAG_SSN_FAIL)
            return ResourceUtil.get_string("pp_adult_auth_fail");
        return super.getErrorDiagMsgId(id);
    }

    public class TvWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Only hides the warning, once the name has at least 2 characters and the two number
         * fields have exactly 6 and 7 characters; showing it again is left to isWrongValue on the
         * next approve click.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (name.getEdit().length() > 1 && ssn1.length() == 6 && ssn2.length() == 7) {
                tvWarn.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apprvBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_adult_approve_confirmBtn"));
        cancelBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_btn_cancel"));
        name = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_diag_adult_name"));
        ssn1 = (EditText) findViewById(ResourceUtil.get_id("pp_diag_adult_ssn_1"));
        ssn2 = (EditText) findViewById(ResourceUtil.get_id("pp_diag_adult_ssn_2"));
        ssn2.setTypeface(Typeface.DEFAULT);
        ssn2.setTransformationMethod(new PasswordTransformationMethod());
        tvWarn = (TextView) findViewById(ResourceUtil.get_id("pp_diag_adult_warn"));

        // Lets keyboard navigation move from the first number field to the second.
        ssn1.setNextFocusDownId(ssn2.getId());

        TvWatcher watcher = new TvWatcher();
        name.getEdit().addTextChangedListener(watcher);
        ssn1.addTextChangedListener(watcher);
        ssn1.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Jumps to the second field when the first reaches 6 characters, but only while
                // the second is empty, so editing the first field after both are filled does not
                // pull the focus away.
                if (ssn1.getText().length() == 6 && ssn2.getText().length() == 0) {
                    ssn2.requestFocus();
                }
            }
        });
        ssn2.addTextChangedListener(watcher);
        ssn2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires the approve button on a Done action or an Enter key-down; a null event, as
                // sent for a soft keyboard action, passes the first check. Returning false leaves
                // the default editor handling in place.
                if ((null == event || event.getAction() == KeyEvent.ACTION_DOWN)
                        && (actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    apprvBtn.performClick();
                }
                return false;
            }
        });

        btnLayout.setOrientation(LinearLayout.HORIZONTAL);

        setListener();
    }

    private void setListener() {
        apprvBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 성인인증중
                if (!isWrongValue()) {
                    // Nothing is sent unless local validation passes; the value returned by
                    // authAdult is handed to showLoading, and the callback receives the outcome.
                    showLoading(PPCore.getInstance().authAdult(new ApiCallbackAdapter<Member>() {

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();

                            // Over the limit: show the limit dialog and clear the name and both
                            // number fields. Token expiry goes to the shared handler. A request
                            // failure or timeout shows dialog 911 and keeps the inputs. Any other
                            // error hides the warning, shows the failure dialog and clears only
                            // the number fields.
                            if (e instanceof ApiFailException
                                    && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_EXCEED_SSN_LIMIT) {
                                showDialog(DIAG_SSN_OVER);
                                initWidget(DIAG_SSN_OVER);
                            } else if (e instanceof TokenExpiredException) {
                                handleTokenException();
                            } else if ((e instanceof RequestFailException) || e instanceof TimeoutException) {
                                showDialog(911);
                            } else {
                                tvWarn.setVisibility(View.GONE);
                                showDialog(DIAG_SSN_FAIL);
                                initWidget(DIAG_SSN_FAIL);
                            }

                            // Runs after every error branch, including token expiry, so the
                            // delegate hears of each failure.
                            PPImpl.getInstance().getDelegate().onFailedAdultAuthentication(e);
                        }

                        @Override
                        public void onSuccess(Member result) {
                            // The caller receives RESULT_OK under the request code it used to open
                            // this screen.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }

                    }, name.getEdit().getText().toString(), ssn1.getText().toString(), ssn2.getText().toString()));
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 필드확인
     * 
     * @return 이름,ssn 틀리면 true
     */
    protected boolean isWrongValue() {
        // Example: a one-character name with number fields of 6 and 7 characters makes only
        // isWrongName true, so the wrong-name message is shown and true is returned. When both
        // checks fail, the combined message is used because that case is tested first.
        boolean isWrongName = name.getEdit().getText().length() < 2;
        boolean isWrongSsn = ssn1.getText().length() < 6 || ssn2.getText().length() < 7;

        // -1 remains only when nothing is wrong, and in that case it is never passed to getString.
        int warnMsgRid = -1;
        if (isWrongName && isWrongSsn)
            warnMsgRid = ResourceUtil.get_string("pp_adult_wrong_both");
        else if (isWrongName)
            warnMsgRid = ResourceUtil.get_string("pp_adult_wrong_name");
        else if (isWrongSsn)
            warnMsgRid = ResourceUtil.get_string("pp_adult_wrong_ssn");

        boolean isTrue = isWrongName || isWrongSsn;

        if (isTrue) {
            tvWarn.setVisibility(View.VISIBLE);
            tvWarn.setText(getString(warnMsgRid));
        } else {
            tvWarn.setVisibility(View.GONE);
        }

        return isTrue;
    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_diag_adult_approve");
    }

    @Override
    protected int getButtonId() {
        return ResourceUtil.get_layout("pp_diag_adult_approve_btn");
    }

    protected String getDiagTitle() {
        return Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_adult_approve"));
    };

    /**
     * Back presses are swallowed, so the dialog can only be left through approve or cancel.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * An over-limit error also clears the name; every call clears both number fields and removes
     * focus from the second one.
     */
    public void initWidget(int errorCode) {
        if (errorCode == DIAG_SSN_OVER) {
            name.getEdit().setText("");
        }

        ssn1.setText("");
        ssn2.setText("");
        ssn2.clearFocus();
    }

    public static final int CALLER_LOGIN = 1;
    public static final int CALLER_OTHER = 2;
}
