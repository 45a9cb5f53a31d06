/*
 * Shows a screen where the user writes a post for a social service and submits it. init reads the
 * intent extras: a flag for posting during login, a token pair, the service type and optional
 * starting text. It then wires up the title's Post button and the text watchers. For services
 * other than FB, a counter of 120 minus the trimmed length decides whether posting is allowed; for
 * FB, any non-empty text enables the button. A post goes either straight to Twitter through
 * twitter4j with the passed tokens (login flow) or through PPCore.writeOnSns.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Shows screen for writing posts on Facebook, Twitter, etc.
 * 
 * <p>
 * Calls {@link PPCore#writeOnSns} after user taps the <b>'Post'</b> button.
 * 
 * <p>
 * Takes following two parameters.
 * <table border="0" cellpadding="3" cellspacing="0">
 *   <tr>
 *     <td width="15%"><tt><b>SNS</b></tt></td><td width="85%"><p>{@link SnsService} type to connect</p>
 *   </tr>
 *   <tr>
 *     <td width="15%"><tt><b>ETC</b></tt></td><td width="85%"><p>Optional string to add on initial text that user sees when writing a post</p>
 *   </tr>
 * </table>
 */
public class PPPostOnSns extends PPWhiteLabelSupportingActivity {
	/**
	 * Service type read from the "SNS" extra; every branch between the character-limit path and
	 * the FB path tests this field.
	 */
	private SnsService svc;
	/**
	 * Loading dialog shown when a post starts; every completion path dismisses it.
	 */
	private ProgressDialog diag;
	private EditText text;
	/**
	 * 트위터 글자수 제한
	 */
	private final int twtInputLimit = 120;

	private boolean isPostingLoginFlow = false;	// 로그인과정에서 SNS포스팅을 하러 왔는지의 여부 (이면 SNS버튼을 누른게 아니므로 back눌러도 로그인창이 떠야함.)
	/**
	 * Token pair from the intent extras, used only by PostOnTwitterTask to build the AccessToken;
	 * both stay null when there are no extras.
	 */
	private String token = null;
	private String tokenSecret = null;

	/**
	 * Counts the trimmed text, so surrounding spaces are free: "  hello  " gives 120 - 5 = 115,
	 * while 130 characters give -10. FB returns a fixed 100, so the >= 0 check in PostBtnListener
	 * always passes for FB.
	 */
	private int getRemainLength() {
		if (svc != SnsService.FB) {
			return twtInputLimit - text.getText().toString().trim().length();
		}
		return 100; // Facebook의 경우 글자수 제한 없음.
	}

	@Override
	void init() {
		diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress"));
		if (getIntent() != null && getIntent().getExtras() != null) {
			// Any non-empty value sets the login-flow flag; the value itself is not used
			// otherwise.
			String snsPosting = getIntent().getExtras().getString("SNS_OPEN_POSTING");
			if (!TextUtils.isEmpty(snsPosting)) {
				isPostingLoginFlow = true;
			}

			token = getIntent().getExtras().getString("SNS_LOGIN_TOKEN");
			tokenSecret = getIntent().getExtras().getString("SNS_LOGIN_TOKEN_SECRET");
		}

		text = (EditText)findViewById(ResourceUtil.get_id("pp_post_sns_edit"));

		svc = (SnsService)getIntent().getExtras().get("SNS");

		final PPTitle title = (PPTitle)findViewById(ResourceUtil.get_id("pp_title"));
		title.setText(getString(ResourceUtil.get_string("pp_post_sns_title"), UIHelper.getSnsTitleText(this, svc)));
		title.setButtonText(getString(ResourceUtil.get_string("pp_post")));
		title.setButtonClickListener(new PostBtnListener());

		// Only limited services get the visible counter and its second watcher.
		if (svc != SnsService.FB) {
			initInputLimit();
		}

		final Button postBtn = title.getButton();
		// Starts disabled; the watchers below decide its state once the text is set at the end of
		// init.
		postBtn.setEnabled(false);

		// Registered before the text is set, so the initial text is already checked when the
		// screen opens.
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (svc != SnsService.FB) {
					int remainLength = getRemainLength();

					if (remainLength < 0) {
						postBtn.setEnabled(false);
					} else {
						postBtn.setEnabled(true);
					}
				} else {
					// FB uses the untrimmed length, so text that is only whitespace still enables
					// Post.
					postBtn.setEnabled(s.length() <= 0 ? false : true);
				}
			}

		});

		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// performClick runs the listener even when the button is disabled, which is
					// why PostBtnListener repeats the length check. Returning false lets the
					// default editor-action handling continue.
					title.getButton().performClick();
				}
				return false;
			}
		});

		// Setting the text fires both watchers, so the button and counter reflect the initial text
		// immediately. An empty start leaves FB disabled but enables Post for limited services
		// (remaining 120).
		text.setText(getIntent().getStringExtra("ETC"));

		stopLoadingSplash();

		// open soft keyboard automatically
		text.post(new Runnable() {
			// Posted to run after layout so the focus request takes effect and the keyboard can
			// open.
			public void run() {
				text.requestFocus();
			}
		});

		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			setOlympicEdition(title);
		}
	}

	/**
	 * Shows the counter button starting at 120 and adds a watcher that updates its number and
	 * background. The "over" drawable appears while the remaining count is negative, and the
	 * edition check picks the drawable variant.
	 */
	private void initInputLimit() {
		final Button inputLimitBtn = ((Button)findViewById(ResourceUtil.get_id("pp_post_sns_over")));
		inputLimitBtn.setVisibility(View.VISIBLE);
		inputLimitBtn.setText(Integer.toString(twtInputLimit));
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			inputLimitBtn.setBackgroundResource(ResourceUtil.get_drawable("pp_byte_check_olympic"));
		}

		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (svc != SnsService.FB) {
					int remainLength = getRemainLength();
					// For example, 125 trimmed characters show "-5" with the over-limit
					// background.
					inputLimitBtn.setText(Integer.toString(remainLength));

					if (remainLength < 0) {
						if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
							inputLimitBtn.setBackgroundResource(ResourceUtil.get_drawable("pp_byte_check_over_olympic"));
						} else {
							inputLimitBtn.setBackgroundResource(ResourceUtil.get_drawable("pp_byte_check_over"));
						}
					} else {
						if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
							inputLimitBtn.setBackgroundResource(ResourceUtil.get_drawable("pp_byte_check_olympic"));
						} else {
							inputLimitBtn.setBackgroundResource(ResourceUtil.get_drawable("pp_byte_check"));
						}
					}
				}
			}
		});
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_post_on_sns");
	}

	@Override
	protected void reloadData() {

	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	/**
	 * Adds a left Cancel button that returns RESULT_CANCELED with the extra "sns_cancel" set to
	 * true.
	 */
	private void setOlympicEdition(final PPTitle title) {
		title.getLeftButton().setVisibility(View.VISIBLE);
		title.getLeftButton().setText(getString(ResourceUtil.get_string("pp_cancel")));
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("sns_cancel", true);
				setResult(RESULT_CANCELED, i);
				finish();
			}
		});
	}

	@Override
	protected void exit(Activity act) {
		// back버튼을 눌렀을 때 finish가 되는 것을 방어한다. (예:Facebook로그인과정에서 SNS포스팅 팝업이 뜬 경우 back누르면 다시 로그인창이 떠야 하므로.)
		if (isPostingLoginFlow) {
			Intent i = new Intent();
			setResult(RESULT_CANCELED, i);
			finish();
		} else {
			// Outside the login flow, back handling stays with the parent class.
			super.exit(act);
		}
	}


	private final class PostBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Guards the keyboard Done path, which can reach here while the button is disabled.
			if (getRemainLength() >= 0) {
				diag.show();

				// In the login flow the post always goes to Twitter with the passed token pair,
				// whatever svc is; the "" argument is ignored by the task.
				if (isPostingLoginFlow) {
					new PostOnTwitterTask().execute("");
				} else {
					// On error the dialog closes and a message is shown, leaving the screen open
					// for another try; on success the screen is left through onBackPressed.
					PPCore.getInstance().writeOnSns(new ApiCallbackAdapter<Boolean>() {
						@Override
						public void onError(Throwable e) {
							UIHelper.dismissDialogSafely(diag);
							UIHelper.showConfirmDiag(PPPostOnSns.this,
									getString(ResourceUtil.get_string("pp_err_post_on_sns")));
						}

						@Override
						public void onSuccess(Boolean result) {
							UIHelper.dismissDialogSafely(diag);
							onBackPressed();
						}
					}, svc, text.getText().toString().trim());
				}
			}
		}
	}

	/**
	 * Twitter 로그인 과정중에서의 Twitter 포스팅
	 */
	private class PostOnTwitterTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// The consumer pair is chosen by the same edition check used elsewhere; the access
			// token comes from the extras.
			final String[] twtKey = new String[]{"YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"};
			final String[] OlympicKey = new String[]{"YOUR_OLYMPIC_TWITTER_CONSUMER_KEY", "YOUR_OLYMPIC_TWITTER_CONSUMER_SECRET"};
			AccessToken accessToken = new AccessToken(token, tokenSecret);
			Twitter twitter = new TwitterFactory().getInstance();

			if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
				twitter.setOAuthConsumer(OlympicKey[0], OlympicKey[1]);
			} else {
				twitter.setOAuthConsumer(twtKey[0], twtKey[1]);
			}
			twitter.setOAuthAccessToken(accessToken);
			try {
				twitter.updateStatus(text.getText().toString().trim());
			} catch (TwitterException e) {
				e.printStackTrace();
			} finally {
				UIHelper.dismissDialogSafely(diag);
				PPPostOnSns.this.setResult(Activity.RESULT_OK);
				PPPostOnSns.this.finish();
			}

			return null;
		}
	}
}
