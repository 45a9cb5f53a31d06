/*
 * Base layout for the screens. onCreate sets a shared title layout, inflates the subclass's
 * content and optional footer into it, fills the status bar and wires the close button. Only after
 * that does it call the subclass's init, and any Throwable from init goes to gotoError. Subclasses
 * supply getContentId and init, and may turn off the content or turn on a footer. A
 * RESULT_CODE_FINISH from any child screen finishes this screen with the same code, so one close
 * can unwind a whole stack of screens.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTitle;

public abstract class  PPTitleActivity extends PPLoadingActivity {
	PPTitle titleView;
	int layoutId = ResourceUtil.get_layout("pp_title_screen");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// The content is inflated before init runs, so subclasses can look up their views in it.
		if (useContent()) {
			LayoutInflater.from(getApplicationContext()).inflate(
					getContentId(), (LinearLayout) findViewById(ResourceUtil.get_id("pp_title_screen_content")));
		}
		// A subclass that turns on the footer should also override getFooterId, which returns -1
		// here.
		if (useFooter()) {
			RelativeLayout view_Footer = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_title_screen_footer"));
			view_Footer.setVisibility(View.VISIBLE);
			LayoutInflater.from(getApplicationContext()).inflate(
					getFooterId(), view_Footer);
		}
		setStatusBar();


		((ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close")))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit(PPTitleActivity.this);
					}
				});
		// init runs last, after titleView has been found, so subclasses can call setTitle from it.
		try {
			init();
		} catch (Throwable e) {
			gotoError(e);
		}
	}
	
	protected void exit(Activity act) {
		UIHelper.exitToGame(act);
	}

	private void setStatusBar() {
		titleView = (PPTitle) findViewById(ResourceUtil.get_id("pp_title"));

		TextView topTitle = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
		// The user name is shown only when logged in; if reading it fails, the default text stays.
		if (topTitle != null && PPCore.getInstance().isLoggedIn()) {
			try {
				topTitle.setText(UIHelper
						.getUserName(getApplicationContext()));
			} catch (Throwable ignore) {
			}
		}

		if (Util.isOlympicEdition(
				PPCore.getInstance().getConfig().targetServer,
				PPCore.getInstance().getConfig().appId)) {
			RelativeLayout bar = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_statusbar"));
			UIHelper.setStatusBarForOlympic(bar);
		}
	}

	public int getFooterId() {
		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This check comes before super, so the finish code is passed up whatever the request
		// code.
		if (resultCode == UIHelper.RESULT_CODE_FINISH) {
			setResult(UIHelper.RESULT_CODE_FINISH);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	boolean useFooter() {
		return false;
	}

	boolean useContent() {
		return true;
	}

	abstract void init();

	abstract int getContentId();

	public void setTitle(String titleStr) {
		titleView.setText(titleStr);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The status bar is filled again on return to this screen, so login changes made on
		// another screen appear.
		setStatusBar();
	}
}
