/*
 * Screen that edits one member attribute (email, nickname or password), chosen by the integer
 * extra "ATTR_CODE". init maps that code to mode, and initInputEt uses the matching
 * MemberAttributeExt entry to set the field's title, hint, input type and filters. For email and
 * password, onPostResume opens a password dialog, and a successful checkPassword stores the
 * password in inputPassword for the later update call. On confirm, email and nickname pass a
 * duplicate check before updateMemberAttr, while password goes straight to updateMemberAttr. A
 * successful update sets RESULT_OK and finishes.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttirbuteDupCheckResult;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.NonSpaceInputFilter;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

/**
 * member setting input sub page. (email, nick, password)
 */
public class PPMemberSettingInput extends PPTitleActivity {

    /**
     * Per-attribute UI settings, passed in the order title, landscape hint, portrait hint, input
     * type. The three resource values are string resource ids resolved by name, and are later
     * handed to getString.
     */
    enum MemberAttributeExt {
        EMAIL(ResourceUtil.get_string("pp_email"), ResourceUtil.get_string("pp_member_input_email"),
                ResourceUtil.get_string("pp_blank"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
        NICKNAME(ResourceUtil.get_string("pp_nickname"), ResourceUtil.get_string("pp_member_input_nick"),
                ResourceUtil.get_string("pp_nickname"), InputType.TYPE_CLASS_TEXT),
        PASSWORD(ResourceUtil.get_string("pp_password"), ResourceUtil.get_string("pp_member_input_pass"),
                ResourceUtil.get_string("pp_password"),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        /**
         * Used to build the screen title in initInputEt, together with the "pp_change" format
         * string.
         */
        int titleResId;
        /**
         * Only one of the two hints is applied, picked by the orientation at init time.
         */
        int hintResIdLand;
        int hintResIdPort;
        int inputType;

        MemberAttributeExt(final int titleResId, final int hintResIdLand, final int hintResIdPort, final int inputType) {
            this.titleResId = titleResId;
            this.hintResIdLand = hintResIdLand;
            this.hintResIdPort = hintResIdPort;
            this.inputType = inputType;
        }

        /**
         * Maps by enum name, so each constant here must share its name with a MemberAttribute
         * constant, or valueOf throws IllegalArgumentException. A null attr throws
         * NullPointerException at attr.name().
         */
        static MemberAttributeExt getMemberAttributeExt(final MemberAttribute attr) {
            return MemberAttributeExt.valueOf(attr.name());
        }
    }

    /**
     * Set once in init from the intent extra, and read by every mode switch and by both callbacks.
     */
    MemberAttribute mode;

    int reqKey = -1;
    String prevVal;

    /**
     * Disabled while a request runs and re-enabled on every result path, so a double tap cannot
     * start two requests.
     */
    Button btn;
    EditText inputEt;

    /**
     * Stays null until checkPassword succeeds and is then sent with updateMemberAttr. For nickname
     * it is never set and is passed as null.
     */
    String inputPassword = null;

    /** for screen orientation is landscape or portrait. */
    private boolean isLandscape() {
        return UIHelper.getScreenOrientation(this) == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    int getContentId() {
        return ResourceUtil.get_layout("pp_member_setting_input");
    }

    @Override
    protected void reloadData() {
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Runs on every resume, so while no password has been confirmed, each return to this
        // screen shows the check dialog again. showDialog reuses the cached dialog until
        // removeDialog drops it.
        if (inputPassword == null) {
            if (mode == MemberAttribute.EMAIL || mode == MemberAttribute.PASSWORD) {
                // email or password change requires the current password first
                showDialog(DIAG_CHECK_PASSWORD);
            }
        }

        // Nickname needs no password, so the keyboard is raised here; in the other modes focus
        // moves to the field only after the password check succeeds.
        if (mode == MemberAttribute.NICKNAME) {
            this.inputEt.requestFocus();
            UIHelper.showKeyboard(this, this.inputEt.getWindowToken(), this.inputEt);
        }

    }

    @Override
    void init() {
        // Orientation is read once, so the hint and the warning's visibility reflect the
        // orientation at creation.
        final boolean isLandscape = isLandscape();

        TextView warnTv = (TextView) findViewById(ResourceUtil.get_id("pp_setting_input_warn"));
        this.btn = (Button) findViewById(ResourceUtil.get_id("pp_setting_btn_confirm"));

        Bundle extras = getIntent().getExtras();
        // Expected to be one of the UIHelper REQ_CODE_MEMBER_SET_* values. Any other value gives a
        // null mode, which makes initInputEt throw.
        int attrCode = extras.getInt("ATTR_CODE");
        this.mode = getMode(attrCode);

        // Hides the warning in landscape; the mode switch below may still set its text, but it
        // stays hidden.
        if (isLandscape) {
            warnTv.setVisibility(View.GONE);
        }
        inputEt = (EditText) findViewById(ResourceUtil.get_id("pp_setting_input"));

        // Must run after mode and inputEt are assigned, since it reads both.
        initInputEt(isLandscape, warnTv);

        switch (this.mode) {
        case EMAIL:
            warnTv.setVisibility(View.GONE);
            break;
        case NICKNAME:
            warnTv.setText(ResourceUtil.get_string("pp_signup_nick_wrong_length"));
            break;
        case PASSWORD:
            warnTv.setText(ResourceUtil.get_string("pp_signup_pass_wrong"));
            break;
        default:
            break;
        }

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled before validating; the format-failure branch and every
                // callback turn it back on.
                PPMemberSettingInput.this.btn.setEnabled(false);
                String editValue = PPMemberSettingInput.this.inputEt.getText().toString();
                // Checks the format locally first, so a malformed value never reaches the server.
                // For example, a nickname with a space fails here and shows the format warning.
                if (!MemberValidator.isValidMemberAttrFormat(PPMemberSettingInput.this.mode, editValue)) {
                    UIHelper.showConfirmDiag(PPMemberSettingInput.this, getFormatWarningMsg(PPMemberSettingInput.this.mode));
                    PPMemberSettingInput.this.btn.setEnabled(true);
                } else {
                    switch (PPMemberSettingInput.this.mode) {
                    case EMAIL:
                    case NICKNAME:
                        // The typed value is captured in the callback, so the update sends exactly
                        // the value that passed the duplicate check.
                        PPCore.getInstance().checkDuplicate(new DuplicationValueCallback(editValue),
                                PPMemberSettingInput.this.mode, editValue);
                        break;
                    case PASSWORD:
                        // Password skips the duplicate check and sends the new value along with
                        // the confirmed current password.
                        PPCore.getInstance().updateMemberAttr(new ChangeValueCallback(),
                                PPMemberSettingInput.this.mode, editValue, PPMemberSettingInput.this.inputPassword);
                        break;
                    default:
                        break;
                    }
                }
            }
        });

        stopLoadingSplash();

    }

    /**
     * Handles the duplicate-check reply for email and nickname and, when the value is free, chains
     * into the update call.
     */
    private final class DuplicationValueCallback extends ApiCallbackAdapter<MemberAttirbuteDupCheckResult> {
        private final String editValue;

        private DuplicationValueCallback(String editValue) {
            this.editValue = editValue;
        }

        @Override
        public void onError(Throwable e) {
            PPMemberSettingInput.this.btn.setEnabled(true); // 사용 가능

            UIHelper.showConfirmDiag(PPMemberSettingInput.this,
                    getString(ResourceUtil.get_string("pp_err_update_member_setting")));
        }

        @Override
        public void onSuccess(MemberAttirbuteDupCheckResult result) {
            PPMemberSettingInput.this.btn.setEnabled(true); // 사용 가능

            // Only AVAILABLE proceeds. NGWORD gets its own message, and any other result is
            // treated as already taken, with the message chosen by mode.
            if (result == MemberAttirbuteDupCheckResult.AVAILABLE) {
                // 사용 가능
                PPCore.getInstance().updateMemberAttr(new ChangeValueCallback(),
                        PPMemberSettingInput.this.mode, this.editValue, PPMemberSettingInput.this.inputPassword);

            } else if (result == MemberAttirbuteDupCheckResult.NGWORD) {
                // 사용금지 닉네임(NG Word)
                UIHelper.showConfirmDiag(PPMemberSettingInput.this,
                        getString(ResourceUtil.get_string("pp_signup_nick_wrong_ngword_diag")));

            } else {
                // 중복 닉네임/이메일
                UIHelper.showConfirmDiag(
                        PPMemberSettingInput.this,
                        getString(PPMemberSettingInput.this.mode == MemberAttribute.EMAIL ? ResourceUtil.get_string("pp_signup_email_wrong_already")
                                : ResourceUtil.get_string("pp_signup_nick_wrong_already_diag")));

            }
        }
    }

    /**
     * Shared by both update paths. A loading dialog covers the request from onPrepare until a
     * result arrives.
     */
    private final class ChangeValueCallback extends ApiCallbackAdapter<Boolean> {
        @Override
        public void onPrepare() {
            PPMemberSettingInput.this.showDialog(DIAG_LOADING);
        }

        @Override
        public void onError(Throwable e) {
            PPMemberSettingInput.this.removeDialog(DIAG_LOADING);
            PPMemberSettingInput.this.btn.setEnabled(true); // 사용 가능
            // Update failures go to gotoError, unlike duplicate-check failures, which show a
            // confirm dialog.
            gotoError(e);
        }

        @Override
        public void onSuccess(Boolean result) {
            PPMemberSettingInput.this.removeDialog(DIAG_LOADING);
            PPMemberSettingInput.this.btn.setEnabled(true); // 사용 가능
            // RESULT_OK tells the launching screen that the attribute changed before this screen
            // closes.
            PPMemberSettingInput.this.setResult(Activity.RESULT_OK);
            finish();
        }
    };

    /**
     * The parameter shadows the reqKey field, which is left untouched. Codes that match no case
     * return null.
     */
    private MemberAttribute getMode(int reqKey) {
        MemberAttribute mode = null;
        switch (reqKey) {
        case UIHelper.REQ_CODE_MEMBER_SET_EMAIL:
            mode = MemberAttribute.EMAIL;
            break;
        case UIHelper.REQ_CODE_MEMBER_SET_PASSWORD:
            mode = MemberAttribute.PASSWORD;
            break;
        case UIHelper.REQ_CODE_MEMBER_SET_NICK:
            mode = MemberAttribute.NICKNAME;
            break;
        }
        return mode;
    }

    protected String getFormatWarningMsg(MemberAttribute attrMode) {
        // Returns an empty string when no case matches. A null attrMode throws
        // NullPointerException in the switch.
        String errMsg = "";
        switch (attrMode) {
        case EMAIL:
            errMsg = getString(ResourceUtil.get_string("pp_err_format_email"));
            break;
        case NICKNAME:
            errMsg = getString(ResourceUtil.get_string("pp_err_format_nickname"));
            break;
        case PASSWORD:
            errMsg = getString(ResourceUtil.get_string("pp_err_format_password"));
            break;
        }
        return errMsg;
    }

    /**
     * Ids for the managed-dialog calls. They must differ from any id that super.onCreateDialog
     * handles, or the default branch is never reached for that id.
     */
    private static final int DIAG_LOADING = 888;
    private static final int DIAG_CHECK_PASSWORD = 890;
    private static final int DIAG_FIND_PASSWORD = 892;

    /** 오입력 확인 */
    private static final int DIAG_CHECK_PASSWORD_FAIL = 894;

    /** 비밀번호 찾기 메일 발송 실패 */
    private static final int DIAG_SEND_PASSWORD_MAIL_FAIL = 896;

    private static final int DIAG_CHECK_PASSWORD_WRONG = 898;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
        case DIAG_LOADING:
            result = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress"));
            break;
        case DIAG_CHECK_PASSWORD:
            String passwordInputMsg = getString(mode == MemberAttribute.EMAIL ? ResourceUtil.get_string("pp_check_passwd_content_email") : ResourceUtil.get_string("pp_check_passwd_content_passwd"));
            // The factory also receives DIAG_FIND_PASSWORD, and the send-mail dialog receives the
            // check, loading and mail-failure ids, so the password dialogs can refer to each
            // other.
            result = PasswordDiagFactory.createPasswdInputDiag(this, DIAG_FIND_PASSWORD, passwordInputMsg, false,
                    new PasswordDiagFactory.OnPasswordCheckListener() {
                        public void onCheck(final String inputPassword) {
                            checkPassword(inputPassword);
                        }
                    }, // callback for cancel
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface diag) {
                            // Cancelling the password prompt leaves the screen, because email and
                            // password cannot be changed without the current password.
                            PPMemberSettingInput.this.onBackPressed();
                            return;
                        }
                    });
            break;
        case DIAG_FIND_PASSWORD: // 비밀번호 찾기 요청
            result = PasswordDiagFactory.createSendPasswdMailDiag(this, DIAG_CHECK_PASSWORD, DIAG_LOADING,
                    DIAG_SEND_PASSWORD_MAIL_FAIL);
            break;
        // Shown when the server rejects the password with API_ERR_AUTH_MEMBER.
        // DIAG_CHECK_PASSWORD_WRONG carries the same text but is used when the check simply
        // returns false.
        case DIAG_CHECK_PASSWORD_FAIL:
            result = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_check_passwd_wrong_passwd")));
            break;
        case DIAG_CHECK_PASSWORD_WRONG: // 회원정보 수정을 위한 비밀번호 오입력시
            result = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_check_passwd_wrong_passwd")));
            break;
        case DIAG_SEND_PASSWORD_MAIL_FAIL:
            result = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_message_fail")));
            break;
        default:
            result = super.onCreateDialog(id);
            break;
        }
        return result;
    }

    /**
     * Verifies the typed current password on the server. Only a true result stores it and closes
     * the prompt; in every other case inputPassword stays null and the prompt remains.
     */
    protected void checkPassword(final String inputPassword) {
        PPCore.getInstance().checkPassword(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onPrepare() {
                showDialog(DIAG_LOADING);
            }

            @Override
            public void onSuccess(Boolean result) {
                // The loading dialog is only dismissed, so its cached instance is reused by later
                // showDialog calls.
                dismissDialog(DIAG_LOADING);
                if (result) {
                    // 비밀번호가 맞는 경우
                    removeDialog(DIAG_CHECK_PASSWORD);
                    PPMemberSettingInput.this.inputPassword = inputPassword; // 현재 입력된 password는 api call에 필요함
                    PPMemberSettingInput.this.inputEt.requestFocus();
                } else {
                    // 비밀번호가 틀린 경우
                    showDialog(DIAG_CHECK_PASSWORD_WRONG);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissDialog(DIAG_LOADING);
                if (e instanceof ApiFailException) {
                    ApiFailException fail = (ApiFailException) e;
                    // Only an auth failure code gets the wrong-password dialog; every other error
                    // goes to the generic error dialog.
                    if (fail.resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                        // 잘못된 비밀번호 입력
                        showDialog(DIAG_CHECK_PASSWORD_FAIL);
                        return;
                    }
                }
                showErrorDialog(e);
            }
        }, inputPassword);
    }

    private void initInputEt(final boolean isLandscape, TextView warnTv) {
        // In portrait the full-screen extract editor is turned off; landscape keeps the default
        // behaviour.
        if (!isLandscape) {
            inputEt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        Bundle valueBundle = getIntent().getExtras();
        String preValue = valueBundle.getString("ATTR_VALUE");
        // append prefills the current value and leaves the cursor at its end. Password mode clears
        // this below, so the old value is never shown.
        inputEt.append(preValue);

        MemberAttributeExt extAttr = MemberAttributeExt.getMemberAttributeExt(this.mode);
        // The attribute title fills the "pp_change" format, for example giving a title that reads
        // "change nickname".
        setTitle(getString(ResourceUtil.get_string("pp_change"), getString(extAttr.titleResId)));
        inputEt.setHint(getString(isLandscape ? extAttr.hintResIdLand : extAttr.hintResIdPort));
        inputEt.setInputType(extAttr.inputType);

        switch (this.mode) {
        case EMAIL:
            inputEt.setFilters(new InputFilter[] { new NonSpaceInputFilter() });
            break;
        case NICKNAME:
            // Nickname is capped at 12 characters and rejects spaces; email only rejects spaces;
            // password gets no filter.
            inputEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12), new NonSpaceInputFilter() });
            break;
        case PASSWORD:
            inputEt.setTransformationMethod(new PasswordTransformationMethod());
            inputEt.setText("");
            // Restores the default font, because the password input type switches the field to
            // monospace.
            inputEt.setTypeface(Typeface.DEFAULT);
            break;
        default:
            break;
        }

        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // DONE button 클릭시 업데이트 요청
                    btn.performClick();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

}
