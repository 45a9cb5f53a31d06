/*
 * Drives the account merge flow as a MembershipProcessController, starting from the member merge
 * screen, which shows the nickname. Each child screen's request code becomes a FlowStep, and its
 * requestedScreen picks the handler. That handler maps the result code to another screen: a login
 * screen, password reset, merge confirmation or completion. mergeDone ends the flow, either
 * opening the dashboard or returning RESULT_OK, depending on the "ETC" request code read in
 * onCreate.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class MemberMergeController extends MembershipProcessController {
	
	
	
	/**
	 * Set once in onCreate from the "MEMBER_NAME" extra and shown again each time the merge screen
	 * reopens.
	 */
	String nickname = null;
	
	/**
	 * Results a child screen returns to redirect the flow instead of finishing it.
	 */
	public static final int RESCODE_MOVE_TO_CONFIRM = 0x309; // special result code that moves from the current to merge confirm screen
	public static final int RESCODE_MOVE_TO_LOGIN = 0x2274; // special result code that moves from the current to login screen
	/**
	 * Only set, and only read, when reqCode is REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD.
	 */
	BrareNoMain.TabId tabId;
	
	int reqCode; 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.d("pplus_temp","memberMergeControl:onActivityResult,"+requestCode+":"+resultCode);

		// The request code is turned back into the screen that returned, so routing depends on
		// children having been opened through openDialog.
		FlowStep step = new FlowStep(requestCode);
		switch(step.requestedScreen) {
		case Login:
		case LoginFB:
		case LoginTWT:
		case LoginALDANEX:
			handleLogin(resultCode, data);
			break;
		// After password reset, the merge-flow login screen reopens whatever the result.
		case ResetPassword:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.Login), data);
			break;	
		case Complete:
			mergeDone();
			break;
		case MergeConfirmFromMemberMerge:
		case MergeConfirmFromLogin:
			handleMergeConfirm(step, resultCode, data);
			break;
		case MemberMerge:
			handleMemberMerge(resultCode, data);
			break;
		// A screen this flow does not expect cancels the whole flow.
		default:
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	private void handleMergeConfirm(FlowStep step, int resultCode, Intent data) {
		switch(resultCode) {
		case RESULT_OK:
			mergeDone();
			break;
		case RESULT_CANCELED:
			// Cancelling confirmation returns to whichever screen opened it: login for
			// MergeConfirmFromLogin, the merge screen otherwise.
			if (step.requestedScreen == MembershipScreen.MergeConfirmFromLogin) {
				openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.Login), data);
			} else {
				showMergeDialog();	
			}
			break;
		}
	}
	private void handleLogin(int resultCode, Intent data) {
		switch(resultCode) {
		case RESULT_OK:
			mergeDone();
			break;
		// Cancelling any login screen returns to the merge screen instead of ending the flow.
		case RESULT_CANCELED:
			showMergeDialog();
			break;
		case 16: // forgot password
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.ResetPassword), data);
			break;
		case RESCODE_MOVE_TO_CONFIRM:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.MergeConfirmFromLogin), data);
			break;
		}
		
	}
	
	private void handleMemberMerge(int resultCode, Intent data) {
		switch(resultCode) {
		case RESULT_OK:
			mergeDone();
			break;
		// Only cancelling the merge screen itself ends the whole flow as cancelled.
		case RESULT_CANCELED:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Result codes 23, 24 and 25 open the FB, TWT and ALDANEX login screens respectively.
		case 23:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.LoginFB), data);
			break;
		case 24:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.LoginTWT), data);
			break;
		case 25:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.LoginALDANEX), data);
			break;
		case RESCODE_MOVE_TO_LOGIN:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.Login), data);
			break;
		case MemberMergeController.RESCODE_MOVE_TO_CONFIRM:
			openDialog(new FlowStep(LoginFlow.Merge, MembershipScreen.MergeConfirmFromMemberMerge), data);
			break;
		}
		
	}
	
	
	private void mergeDone() {
		
		
	//if opened from the dashboard, go back to the dashboard; otherwise report success to the caller
		if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {

			// The activity finishes after both branches; the caller only receives RESULT_OK in the
			// non-dashboard case.
			UIHelper.openDashboard(getApplicationContext(),tabId);	
		} else { 
			setResult(RESULT_OK);
		}
		finish();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras() must be non-null here; getInt yields 0 when "ETC" is absent.
		nickname = getIntent().getExtras().getString("MEMBER_NAME");
		reqCode = getIntent().getExtras().getInt("ETC");

		
		if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
			tabId = (BrareNoMain.TabId) getIntent().getExtras().getSerializable("DASHBOARD_TAPID");	
		}

		//set dashboard background only if it is from dashboard
		if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD) {
			Utility.setBackground(this);
		}
	}

	@Override
	protected void showInitialDiaglog(LoginFlow loginFlow) {
		
		// The loginFlow argument is ignored; the flow always opens on the merge screen.
		showMergeDialog();
	}
	
	private void showMergeDialog() {
		Intent extraI = new Intent();
		extraI.putExtra("MEMBER_NAME", nickname);
		//pass the request code on as the etc param for these request codes
		if(reqCode == UIHelper.REQ_CODE_ANONY_MERGE_FIND_FRND||reqCode == UIHelper.REQ_CODE_ANONY_MERGE_REQUEST_FRND
				
    		||reqCode == UIHelper.REQ_CODE_ANONY_MERGE_CHG_PROFILE
    				
    		||reqCode== UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE
			
    		||reqCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT
    		
			) {
			// For any other request code, "ETC" is left out of the merge screen's extras.
			extraI.putExtra("ETC", reqCode); 
    	}

    	// The merge screen's result comes back to handleMemberMerge.
    	openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge, MembershipScreen.MemberMerge), extraI);

	}
	
	
	
}
