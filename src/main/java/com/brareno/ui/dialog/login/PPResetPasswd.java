/*
 * Asks for an email address and requests a password reset for it through PPCore.resetPassword.
 * Typing hides the format warning and enables the send button once the field is non-empty; the
 * keyboard's done or enter key triggers the same click. The address format is checked on the
 * device before any request is sent. Failures map to dialog ids, with DIAG_WRONG_EMAIL given its
 * own message in getErrorDiagMsgId. On success a confirm dialog leads to onBackPressed, which
 * finishes with RESULT_OK.
 */
package com.brareno.ui.dialog.login;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberAttribute;
import com.brareno.core.internal.model.MemberValidator;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPDialogEditItem;

public class PPResetPasswd extends PPDialog {
	
	PPDialogEditItem email; 
	Button sendCodeBtn;
	TextView warnTv;
	/**
	 * Dialog id for an unregistered address; getErrorDiagMsgId maps it to its message.
	 */
	final int DIAG_WRONG_EMAIL = 933;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		email = (PPDialogEditItem)findViewById(ResourceUtil.get_id("pp_diag_reset_passwd_email"));
		email.getEdit().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		sendCodeBtn = (Button)findViewById(ResourceUtil.get_id("pp_diag_reset_passwd_send_code"));
		// Starts disabled; afterTextChanged enables it once the field holds at least one
		// character.
		sendCodeBtn.setEnabled(false);
		warnTv = (TextView)findViewById(ResourceUtil.get_id("pp_diag_reset_passwd_warn"));
		
		email.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            // Example: pressing done on the keyboard calls performClick, which runs the same
	            // validation and request as a tap. Returning false leaves the default editor
	            // handling in place.
	            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
	                
	            	sendCodeBtn.performClick();
	            }

	            return false;
	        }
	    });

		email.getEdit().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {

				// Any edit hides a previous format warning; deleting the last character disables
				// the button again.
				warnTv.setVisibility(View.GONE);
				sendCodeBtn.setEnabled(text.length() > 0);
			}
		});

		sendCodeBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

                // A badly formatted address only shows the warning, and no request is sent.
                if (!MemberValidator.isValidMemberAttrFormat(MemberAttribute.EMAIL, email.getEditVal()))
                    warnTv.setVisibility(View.VISIBLE);

				else showLoading(
						PPCore.getInstance().resetPassword(
								new ApiCallbackAdapter<Boolean>() {

								    @Override
				                    public void onError(Throwable e) {

								        // Stopped first so the loading indicator never stays over
								        // the error dialogs below.
								        stopLoading(); 

								        // Expired token goes to handleTokenException; a timeout or
								        // request failure opens 911; an ApiFailException with
								        // API_ERR_REQ_WRONG opens DIAG_WRONG_EMAIL; anything else
								        // opens 912.
								        if (e instanceof TokenExpiredException) {

								            handleTokenException();
								            
								        } else if (e instanceof TimeoutException || e instanceof RequestFailException) {

				                            // response error dialog
				                            showDialog(911);

				                        }  else if (e instanceof ApiFailException && ((ApiFailException)e).resultCode == ErrorCode.API_ERR_REQ_WRONG) {
				                            
				                            showDialog(DIAG_WRONG_EMAIL);
				                            
				                        } else {
				                            
				                            // unknown error dialog
				                            showDialog(912);
				                        }	                            
									}

				                    @Override
				                    public void onSuccess(Boolean result) {

				                        stopLoading();

				                        UIHelper.showConfirmDiag(PPResetPasswd.this, getString(ResourceUtil.get_string("pp_reset_passwd_success")), false,
						                        new DialogInterface.OnClickListener() {
							                        @Override
							                        public void onClick(DialogInterface dialog, int which) {

							                            // After the success message is confirmed,
							                            // onBackPressed finishes the dialog with RESULT_OK.
							                            onBackPressed();
							                         }}
						                        );
										}
								}, email.getEditVal())
		                );
			}
		});
	};


    @Override
    protected int getErrorDiagMsgId(int diagId) {

        // Only DIAG_WRONG_EMAIL gets a custom message; every other id keeps PPDialog's mapping.
        switch(diagId) {

            case DIAG_WRONG_EMAIL:
                return ResourceUtil.get_string("pp_err_message_fail_non_reg_email");
        }

        return super.getErrorDiagMsgId(diagId);
        
    }


	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_diag_reset_passwd");
	}
	
	@Override
	protected int getButtonId() {
		return ResourceUtil.get_layout("pp_diag_reset_passwd_btn");
	}

	@Override
	protected String getDiagTitle() {
		return getString(ResourceUtil.get_string("pp_reset_passwd"));
	}

	@Override
	public void onBackPressed() {
	    // The back key and a successful reset both finish with RESULT_OK, so the caller cannot
	    // tell them apart from the result code.
	    setResult(RESULT_OK);
		finish();
	}
}
