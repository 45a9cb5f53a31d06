/*
 * Password check for a member whose email, nickname and profile image come from the first-run info
 * in LoginControllerDataStore. It shows that nickname and image, enables the check button once a
 * password is typed, and sends the email and password to PPCore.login. The caller receives
 * RESULT_OK after a login, 22 when PPCore still requires adult authentication, and 19 from the
 * other-account button. A wrong password shows a format-password dialog and leaves this dialog
 * open.
 */
package com.brareno.ui.dialog.login;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPDialogEditItem;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

public class PPFirstrunCheckPasswd extends PPDialog {

    Button otherAccntBtn, chkBtn;
    PPDialogEditItem pass;
    /**
     * Read from the shared store in onCreate; setWidget and the login call both dereference it.
     */
    FirstRunMemberInfo memberInfo;

    private final int DIAG_PROCESS_ERROR_WRONG_PASSWD = 915;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        memberInfo = LoginControllerDataStore.getFirstRunInfo();
        // Without stored info there is nothing to show or log in with, so the dialog finishes and
        // returns before setWidget, which reads memberInfo fields.
        if(memberInfo == null){
            Log.w("pplus", "first run check password: member info not exists");
            finish();
            return;
        }
        setWidget();
        setListener();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only the wrong-password id is built here; every other id falls through to the
        // superclass.
        if (id == DIAG_PROCESS_ERROR_WRONG_PASSWD) {
            return UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_format_password")));
        }
        return super.onCreateDialog(id);
    }

    private void setListener() {
        otherAccntBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result code 19 is returned from the other-account button without any login
                // attempt.
                setResult(19);
                finish();
            }
        });

        pass.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Checking the enabled state keeps an empty password from being submitted from
                    // the keyboard.
                    if (chkBtn.isEnabled()) {
                        chkBtn.performClick();
                    }
                }
                return false;
            }
        });

        pass.getEdit().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enabled for any non-empty text; clearing the field disables it again.
                chkBtn.setEnabled(s.length() > 0);
            }
        });

        chkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Arguments are the stored email, the typed password, false and the value of
                // UIHelper.getSDKVersion(); the value returned by login is handed to showLoading.
                showLoading(PPCore.getInstance().login(new ApiCallbackAdapter<Member>() {

                    @Override
                    public void onError(Throwable e) {
                        stopLoading();
                        // Only the member-auth API error counts as a wrong password; any other
                        // failure goes to the shared error dialog.
                        if (e instanceof ApiFailException
                                && ((ApiFailException) e).resultCode == ErrorCode.API_ERR_AUTH_MEMBER) {
                            showDialog(DIAG_PROCESS_ERROR_WRONG_PASSWD);
                        } else {
                            showErrorDiaglog(e);
                        }
                    }

                    @Override
                    public void onSuccess(Member member) {
                        // The adult-auth requirement is read from PPCore after the login succeeds;
                        // when it is set, 22 is returned instead of RESULT_OK.
                        if (PPCore.getInstance().isRequireAdultAuth()) {
                            setResult(22);
                        } else {
                            setResult(RESULT_OK);
                        }
                        stopLoading();
                        finish();
                    }
                }, memberInfo.email, pass.getEditVal(), false, UIHelper.getSDKVersion()));
            }
        });
    }

    private void setWidget() {
        // Stretches the content area to the dialog edges: padding and margins are zeroed and the
        // height wraps its content, with only 5 dp of side padding put back on the scroll view.
        contentLayout.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        lParams.setMargins(0, 0, 0, 0);
        lParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentLayout.setLayoutParams(lParams);

        ScrollView scView = (ScrollView) findViewById(ResourceUtil.get_id("pp_diag_scroll"));
        int scPadding = Utility.convertDpToPx(5, getResources());
        scView.setPadding(scPadding, 0, scPadding, 0);
        
        pass = (PPDialogEditItem) findViewById(ResourceUtil.get_id("pp_check_passwd_pass"));
        pass.getEdit().setTransformationMethod(new PasswordTransformationMethod());
        // Masks the input as a password and turns off keyboard suggestions.
        pass.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        pass.getEdit().setTypeface(Typeface.DEFAULT);

        otherAccntBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_btn_other_account"));

        btnLayout.setBackgroundResource(ResourceUtil.get_drawable("pp_diag_bottom_bg_1"));

        TextView nickNameView = (TextView) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_nickname"));
        nickNameView.setText(memberInfo.nickname);

        chkBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_btn"));
        // Starts disabled until the text watcher sees at least one character.
        chkBtn.setEnabled(false);
        
        TextView headTxt = (TextView) findViewById(ResourceUtil.get_id("pp_diag_head_txt"));
        headTxt.setText(getResources().getString(ResourceUtil.get_string("pp_welcome")));
        
        final ImageView profileIv = (ImageView) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_profile"));
        final int customImgCoordSize = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_big"));
        // The image is built from a loading placeholder, the large user icon and the stored
        // profile URL, and sized to a square of pp_img_profile_big pixels. getIcon's result is
        // shown at once, and the callback swaps in the loaded image.
        profileIv.setBackgroundDrawable(new PPUrlImage(Utility.getBitmapDrawable(
                ResourceUtil.get_drawable("pp_loading_icon_default"), getResources()), Utility.getBitmapDrawable(
                ResourceUtil.get_drawable("pp_user_icon_large"), getResources()), memberInfo.profileImageUrl).setCustomImageCoord(
                new int[] { customImgCoordSize, customImgCoordSize }).getIcon(new PPImageCallback() {
            
            @SuppressWarnings("deprecation")
            @Override
            public void onImageLoaded(BitmapDrawable content) {
                profileIv.setBackgroundDrawable(content);
            }
        }));
    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_diag_firstrun_check_passwd");
    }

    @Override
    protected int getButtonId() {
        return ResourceUtil.get_layout("pp_diag_firstrun_check_passwd_btn");
    }

    protected String getDiagTitle() {
        return Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_welcome"));
    };

    /**
     * Back presses are ignored, so the dialog closes only through a successful login or the
     * other-account button.
     */
    @Override
    public void onBackPressed() {

    }
}
