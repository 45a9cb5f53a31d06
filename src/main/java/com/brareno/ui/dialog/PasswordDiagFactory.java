/*
 * Builds the password confirmation dialog and the reset-mail dialog and wires them to dialog ids
 * managed by the caller's activity. The input dialog's OK button passes any password of six or
 * more characters to an OnPasswordCheckListener, and its forget button switches to the caller's
 * find dialog. The reset-mail dialog calls PPCore.resetPassword for the logged-in member's email
 * while a loading dialog is shown. On success or cancel it returns to the password input dialog
 * id, and on error it shows the fail dialog.
 */
package com.brareno.ui.dialog;

import static com.brareno.ui.internal.ResourceUtil.get_id;
import static com.brareno.ui.internal.ResourceUtil.get_layout;
import static com.brareno.ui.internal.ResourceUtil.get_string;
import static com.brareno.ui.internal.ResourceUtil.get_style;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.internal.UIHelper;

public class PasswordDiagFactory {

	/**
	 * Dialog for confirm password.
	 */
	public static PasswordInputDiag createPasswdInputDiag(final Activity act, final int diagIdPasswordFind,
			String content, boolean isContentAlignCenter, final OnPasswordCheckListener checkListener, DialogInterface.OnCancelListener cancelListener) {
		final PasswordInputDiag passwdDiag = new PasswordInputDiag(act);
		passwdDiag.getOkButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String inputText = passwdDiag.getPasswordEditText().getText().toString();
				// Input of fewer than six characters, such as "abc", only shows a toast; the
				// listener receives the raw text, spaces included, only from six characters up.
				if (inputText.length() < 6) {
					Toast.makeText(act, get_string("pp_signup_pass_wrong"), Toast.LENGTH_SHORT).show();
				} else {
					// Remove Soft Keyboard
					UIHelper.hideKeyboard(act, passwdDiag.getPasswordEditText().getWindowToken());
					checkListener.onCheck(inputText);
				}
			}
		});
		// This dialog is dismissed before the activity is asked for the find dialog, so the two
		// are never shown together.
		passwdDiag.getPasswordForgetButton().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						passwdDiag.dismiss();
						act.showDialog(diagIdPasswordFind);
					}
				});
		passwdDiag.setOnCancelListener(cancelListener);
		// Back and delete return false and get their normal handling; every other key is reported
		// as consumed by this listener.
		passwdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return !(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL);
			}
		});
		TextView contentView = passwdDiag.getContentView();
		contentView.setText(content);
		// Centered alignment is left to the layout; otherwise the content's gravity within its
		// LinearLayout is set to LEFT.
		if (!isContentAlignCenter) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
			layoutParams.gravity = Gravity.LEFT;
			contentView.setLayoutParams(layoutParams);
		}
		return passwdDiag;
	}

	/**
	 * Create a dialog for sending password find mail.
	 */
	public static Dialog createSendPasswdMailDiag(final Activity act, final int diagIdPasswordInput,
			final int diagIdLoading, final int diagIdFail) {
		// The email is read once, when the dialog is built, and is used both for display and for
		// the reset request.
		final String memberEmail = PPCore.getInstance().getLoginMember().getEmail();

		final SendPasswdDiag sendPasswdDiag = new SendPasswdDiag(act, memberEmail, diagIdPasswordInput);
		sendPasswdDiag.getSendButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both callbacks dismiss the loading dialog before showing the next dialog.
				act.showDialog(diagIdLoading);
				PPCore.getInstance().resetPassword(new ApiCallbackAdapter<Boolean>() {
					public void onSuccess(Boolean result) {
						act.dismissDialog(diagIdLoading);

						// dismiss send mail dialog and show input passwd dialog
						sendPasswdDiag.dismiss();
						act.showDialog(diagIdPasswordInput);

					}

					public void onError(Throwable e) {
						act.dismissDialog(diagIdLoading);
						act.showDialog(diagIdFail);
					}
				}, memberEmail);
			}
		});
		sendPasswdDiag.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// As in the input dialog, only back and delete are left to normal handling.
				return !(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DEL);
			}
		});
		return sendPasswdDiag;
	}

	/**
	 * Dialog for user send password reset mail to for confirm. You should use {@link #createSendPasswdMailDiag} to create this dialog.
	 */
	static class SendPasswdDiag extends Dialog {
		Button sendBtn;

		/**
		 * Constructor for the dialog that sends the password reset mail.
		 */
		public SendPasswdDiag(final Activity context, String memberEmail, final int diagIdPasswordInput) {

			// Uses the same pp_diag frame as PasswordInputDiag and inflates the reset-mail content
			// and button rows into its content and bottom containers.
			super(context, get_style("pp_dialog"));
			setContentView(get_layout("pp_diag"));
			if(Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId))
			{	
				ImageView biImg = (ImageView) findViewById(get_id("pp_diag_bi"));
				biImg.setVisibility(View.GONE);
			}
			TextView head = (TextView) findViewById(get_id("pp_diag_head_txt"));
			head.setText(getContext().getString(get_string("pp_reset_passwd")));

			ViewGroup ll = (ViewGroup) findViewById(get_id("pp_diag_content"));
			getLayoutInflater().inflate(get_layout("pp_diag_reset_passwd_exist"), ll);

			LinearLayout bottom = (LinearLayout) findViewById(get_id("pp_diag_bottom"));
			getLayoutInflater().inflate(get_layout("pp_diag_reset_passwd_btn"), bottom);

			sendBtn = (Button) findViewById(get_id("pp_diag_reset_passwd_send_code"));
			sendBtn.setText(get_string("pp_confirm"));

			TextView memberEmailTv = (TextView) findViewById(get_id("pp_member_email"));
			memberEmailTv.setText(memberEmail);

			// Close Dialog
			setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dismiss();
					context.showDialog(diagIdPasswordInput);
				}
			});
		}

		/**
		 * The caller sets the listener that sends the mail; the dialog itself sets only the button
		 * text.
		 */
		Button getSendButton() {
			return sendBtn;
		}
	}

	/**
	 * Listener interface for password ok button check.
	 */
	public interface OnPasswordCheckListener {
		public void onCheck(String val);
	}
}
