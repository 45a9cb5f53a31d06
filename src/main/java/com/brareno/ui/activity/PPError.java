/*
 * Shows an error screen, started with an ERROR_TYPE extra that holds an exception class name. For
 * connection errors (a timeout, a refused connection or an unreachable host), the message is
 * replaced by a retry button that closes with RESULT_CODE_UPDATE. The close button and Back both
 * go through exit, which either finishes with RESULT_CODE_FINISH and notifies the delegate, or
 * returns to the game.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.net.ConnectException;

import org.apache.http.conn.HttpHostConnectException;

public class PPError extends PPBaseActivity {

	public static String ERROR_TYPE_UNKNOWN = "UNKNOWN";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// ERROR_TYPE must be present and non-null, because initView calls equals on it.
		String errorClass = getIntent().getExtras().getString("ERROR_TYPE");
		initView(errorClass);
	}

	public void initView(String errorClass) {
		setContentView(ResourceUtil.get_layout("pp_error"));
		
		TextView topTitle = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
		if (topTitle != null && PPCore.getInstance().isLoggedIn()) {
			topTitle.setText(UIHelper.getUserName(getApplicationContext()));
		}
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			RelativeLayout bar = (RelativeLayout)findViewById(ResourceUtil.get_id("pp_statusbar"));
			UIHelper.setStatusBarForOlympic(bar);
		}
		
		ImageButton closeBtn = (ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close"));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		// 연결 관련 에러일 때는 다시 시도 버튼을 보여준다
		if (errorClass.equals(TimeoutException.class.getName()) ||
				errorClass.equals(ConnectException.class.getName()) || 
				errorClass.equals(HttpHostConnectException.class.getName())) {
			findViewById(ResourceUtil.get_id("pp_error_tv_content")).setVisibility(View.GONE);

			Button btn = (Button)findViewById(ResourceUtil.get_id("pp_btn_reload"));
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes with RESULT_CODE_UPDATE, which lets the starting activity tell a
					// retry apart from a plain close.
					setResult(UIHelper.RESULT_CODE_UPDATE);
					finish();
				}
			});
		}

	}

	@Override
	public void onBackPressed() {
		exit();
	}
	
	private void exit() {
		// WHITELABEL defaults to false when the extra is absent. When it is true, the UI_TYPE
		// extra is passed to the delegate's onBrareNoDisappear before finishing; otherwise
		// UIHelper.exitToGame handles leaving.
		boolean whitelabel = getIntent().getExtras().getBoolean("WHITELABEL", false);
		if (whitelabel) {

			setResult(UIHelper.RESULT_CODE_FINISH);

			PPDelegate.UIType uiType = (PPDelegate.UIType) getIntent().getExtras().getSerializable("UI_TYPE");
			PPImpl.getInstance().getDelegate().onBrareNoDisappear(
					uiType);

			finish();

		} else {
			UIHelper.exitToGame(this);
		}
	}

}
