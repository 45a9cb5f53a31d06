/*
 * Shows a loading dialog, then opens the AldanexConnector authorization dialog and, when it
 * reports a token, passes that token to PPCore.externLogin with a RegisterCallback that finishes
 * this activity. onCreate presets a cancelled result, so an exit that does not go through the
 * callback reports RESULT_CANCELED with the SNS extra. The loading dialog built under DIAG_LOADING
 * is stored in the dialog field, and the login case dismisses it, so DIAG_LOADING must be shown
 * before DIAG_ALDANEX_LOGIN. onPause and onActivityResult end the flow early when the connector's
 * state says the user left it.
 */
package com.brareno.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.aldanex.connect.AldanexConnector;
import com.aldanex.connect.AldanexConnectorAuthListener;
import com.aldanex.connect.AldanexConnectorDialog;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

/**
 * Activity that runs Aldanex login through AldanexConnector and passes the token on to externLogin.
 */
public class PPAldanexLogin extends PPBaseActivity {
	
	/**
	 * Public and equal to the 987 that PPSNSExternLogin.RegisterCallback passes to showDialog and
	 * dismissDialog, so the callback can show and hide this loading dialog.
	 */
	public static final int DIAG_LOADING = 987; 										 // 로딩 다이얼로그 
	private static final int DIAG_ERROR_CONFIRM = 988; 									 // 에러 확인 다이얼로그 
	private static final int DIAG_ALDANEX_LOGIN = 989; 												 // 로그인 다이얼 
	
	/**
	 * Holds the loading dialog built for DIAG_LOADING; it is assigned only in that case.
	 */
	private Dialog dialog;
	private AldanexConnector pConnector;
	private AldanexConnectorDialog pDialog;
	
	@Override 
	protected Dialog onCreateDialog(int id) {
		
		// Stays null for DIAG_ALDANEX_LOGIN, whose connector dialog is shown directly rather than
		// returned to the activity.
		AlertDialog diag = null;
		
		switch (id) {
		case DIAG_ALDANEX_LOGIN:
			// Assumes DIAG_LOADING was created first, since only that case assigns dialog.
			if(dialog.isShowing()){
				dialog.dismiss();
			}
			
			pConnector = AldanexConnector.getInstance();
			// authorize returns the connector dialog, kept in pDialog so onPause and
			// onActivityResult can dismiss it.
			pDialog = pConnector.authorize(this, new CustomListener());
			
			pDialog.show();
			break; 
			
		case DIAG_LOADING:
			diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading"));
			dialog = diag;
			break;
			
		case DIAG_ERROR_CONFIRM:
			diag = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_err_message_fail")), 
					false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the error ends the flow with a cancelled result.
							setActResult(RESULT_CANCELED);
							finish();
						}

					}, -1);
		}
		
		return diag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showDialog(DIAG_LOADING);
		
		// Default result, so leaving before a login success reports cancellation.
		setActResult(RESULT_CANCELED);
		showDialog(DIAG_ALDANEX_LOGIN);
	}

	@Override
	protected void onPause() {
		String aldanex = pDialog.getPref("pmangagree");
		
		// Closes with a cancelled result once the connector's stored "pmangagree" preference reads
		// "true" while its EULA screen is not showing; isEmpty also covers a null preference.
		if(!TextUtils.isEmpty(aldanex) && aldanex.equals("true") && !AldanexConnectorDialog.isShowEula){
			Log.d("PPAldanexLogin", "in");
			pDialog.dismiss();
			setActResult(RESULT_CANCELED);
			finish();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		pConnector = null;
		pDialog = null;
		super.onDestroy();
	}
	
	protected void setActResult(int resCode) {
		Intent i = new Intent();
		i.putExtra("SNS", SnsService.ALDANEX);
        this.setResult(resCode, i);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clears the connector's static EULA flag so the check in onPause applies again after the
		// returned screen.
		AldanexConnectorDialog.isShowEula = false;
		
		if(resultCode == RESULT_CANCELED){
			// 3332: 펌앙 로그인 화면에서 돌아온 경우
			if(requestCode == 3332){
				// The connector dialog is dismissed before finishing because it is not one of the
				// activity's managed dialogs.
				pDialog.dismiss();
				setActResult(RESULT_CANCELED);
				finish();
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Aldanex Listener
	 */
 	class CustomListener implements AldanexConnectorAuthListener {

  		@Override
		public void onAuthComplete(Bundle values) {
 			// The token goes to externLogin with an empty secret; the RegisterCallback built with
 			// this activity sets the final result and finishes it.
 			String token = values.getString("access_token");
 			
 			PPCore.getInstance().externLogin(PPSNSExternLogin.newRegisterCallbackInstance(SnsService.ALDANEX.name(), token, "", PPAldanexLogin.this), SnsService.ALDANEX.name(), token, "", false);
		}

		@Override
		public void onAuthError() {
			setActResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onCancel() {
			setActResult(RESULT_CANCELED);
			finish();
		}

	}
}
