/*
 * Password confirmation dialog built on the shared pp_diag frame. The constructor inflates the
 * check-password content and buttons, and accessors look views up by id so callers such as
 * PasswordDiagFactory can attach listeners. The Done action on the password field clicks the OK
 * button, so one caller-set listener handles both. The optional button, link and top text stay
 * hidden until their setters show them.
 */
package com.brareno.ui.dialog;

import static com.brareno.ui.internal.ResourceUtil.get_drawable;
import static com.brareno.ui.internal.ResourceUtil.get_id;
import static com.brareno.ui.internal.ResourceUtil.get_layout;
import static com.brareno.ui.internal.ResourceUtil.get_string;
import static com.brareno.ui.internal.ResourceUtil.get_style;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;

/**
 * Dialog for confirm password.
 */
public class PasswordInputDiag extends Dialog {
	EditText passwdEt;

	/**
	 * Contructor for create dialog to check login password.
	 */
	public PasswordInputDiag(Context context) {
		super(context, get_style("pp_dialog"));
		setContentView(get_layout("pp_diag"));
		// This call must follow setContentView, because the overridden setTitle writes into the
		// frame's head text view, found by id.
		setTitle(get_string("pp_payment_input_passwd_title"));

		if(Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId))
		{	
			ImageView biImg = (ImageView) findViewById(get_id("pp_diag_bi"));
			biImg.setVisibility(View.GONE);
		}
		
		// inflate contain_view
		ViewGroup containView = (ViewGroup) findViewById(get_id("pp_diag_content"));
		getLayoutInflater().inflate(get_layout("pp_diag_check_passwd"), containView);

		LinearLayout bottom = (LinearLayout) findViewById(get_id("pp_diag_bottom"));
		bottom.setBackgroundResource(get_drawable("pp_diag_bottom_bg_1"));
		getLayoutInflater().inflate(get_layout("pp_diag_check_passwd_btn"), bottom);
		passwdEt = (EditText) findViewById(get_id("pp_diag_check_passwd_password"));
		passwdEt.setHint(get_string("pp_check_passwd_hint"));

		View cancelBtn = findViewById(get_id("pp_diag_check_passwd_btn_cancel"));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
		// Done clicks the OK button, whose listener is set by the caller; returning false keeps
		// the default IME handling.
		getPasswordEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					getOkButton().performClick();
				}
				return false;
			}
		});
		// Keeps the soft keyboard hidden when the dialog first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * Writes to the frame's head text instead of the window title; the base setTitle is not
	 * called.
	 */
	@Override
	public void setTitle(CharSequence title) {

		// Set Dialog Title
		TextView head = (TextView) findViewById(get_id("pp_diag_head_txt"));
		head.setText(title);
	}

	/**
	 * Get OK button for setting user defined click listener.
	 */
	public Button getOkButton() {
		// Looked up by id on each call rather than cached like passwdEt.
		Button okBtn = (Button) findViewById(get_id("pp_diag_check_passwd_btn_confirm"));
		return okBtn;
	}

	EditText getPasswordEditText() {
		return passwdEt;
	}

	Button getPasswordForgetButton() {
		return (Button) findViewById(get_id("pp_diag_check_passwd_forget"));
	}

	TextView getContentView() {
		return (TextView) findViewById(get_id("pp_diag_check_passwd_content"));
	}
	
	public void setOptionalButton(String text, View.OnClickListener onClickListener) {
		Button optionalBtn = (Button) findViewById(get_id("pp_diag_check_passwd_optional"));
		optionalBtn.setVisibility(View.VISIBLE);
		optionalBtn.setOnClickListener(onClickListener);
		optionalBtn.setText(text);
	}

	public void setOptionalLink(int stringResId, View.OnClickListener onClickListener) {
		TextView tv = (TextView) findViewById(get_id("pp_diag_check_passwd_optional_link"));
		tv.setVisibility(View.VISIBLE);
		// The string resource is wrapped in <u> tags and parsed with Html.fromHtml so it shows
		// underlined.
		tv.setText(Html.fromHtml(String.format("<u>%s</u>", getContext().getString(stringResId))));
		tv.setOnClickListener(onClickListener);
	}
	
	public void setTopText(String titleText) {
		View checkTop = findViewById(get_id("pp_diag_check_passwd_top"));
		checkTop.setVisibility(View.VISIBLE);
		((TextView) findViewById(get_id("pp_diag_check_passwd_top_text"))).setText(titleText);
		
		ViewGroup containerView = (ViewGroup) findViewById(get_id("pp_diag_content"));
		// Moves the container's left padding onto the left and right margins of every child except
		// the top view. For example, with 16 px padding each such child gains 16 px per side, and
		// the container keeps only 3 px at the bottom.
		int sidePaddingSize = containerView.getPaddingLeft();
		containerView.setPadding(0, 0, 0, 3);
		
		// A second call reads a left padding of 0 and adds nothing, so margins are not doubled.
		for (int idx = 0; idx < containerView.getChildCount(); idx++) {
		    View childView = containerView.getChildAt(idx);
		    if (childView != checkTop) {
		        LinearLayout.LayoutParams lParams=(LinearLayout.LayoutParams)childView.getLayoutParams();
		        lParams.leftMargin+=sidePaddingSize;
		        lParams.rightMargin+=sidePaddingSize;
		        childView.setLayoutParams(lParams);
		    }
		}
	}
}
