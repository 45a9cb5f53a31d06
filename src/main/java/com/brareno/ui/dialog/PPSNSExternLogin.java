/*
 * Provides the callback that PPCore.externLogin uses after an SNS token login, so the calling
 * Activity or PPDialog is closed with the right result. A RegisterCallback holds the SNS code,
 * token and secret plus the one host given to its factory method. On success it saves any returned
 * apps and finishes the host with RESULT_OK or RESCODE_SIGNUP_ADULT; on an account-merge error it
 * finishes with a merge intent built from the SNS credentials; other errors hide loading and, for
 * a PPDialog host, show an error dialog.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.ui.dialog.login.DialogUtil;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.LoginControllerDataStore;
import com.brareno.ui.dialog.login.MembershipProcessController;

import java.util.ArrayList;

public class PPSNSExternLogin {
	
	public static RegisterCallback newRegisterCallbackInstance(String snsCd, String snsToken, String snsTokenSecret, Activity act) {
		return new RegisterCallback(snsCd, snsToken, snsTokenSecret, act);
	}
	
	public static RegisterCallback newRegisterCallbackInstance(String snsCd, String snsToken, String snsTokenSecret, PPDialog dialog) {
		return new RegisterCallback(snsCd, snsToken, snsTokenSecret, dialog);
	}

	
	public static final class RegisterCallback extends ApiCallbackAdapter<RegisterResult> {
		
		private Activity act;
		/**
		 * Only one of act and dialog is set, depending on the constructor; each host action checks
		 * both for null.
		 */
		private PPDialog dialog;

		private String snsCd;
		private String snsToken;
		private String snsTokenSecret;

		private RegisterCallback(String snsCd, String snsToken, String snsTokenSecret, Activity act) {
			initSnsParams(snsCd, snsToken, snsTokenSecret);
			this.act = act;
		}

		private RegisterCallback(String snsCd, String snsToken, String snsTokenSecret, PPDialog dialog) {
			initSnsParams(snsCd, snsToken, snsTokenSecret);
			this.dialog = dialog;
		}
		
		private void initSnsParams(String snsCd, String snsToken, String snsTokenSecret) {
			this.snsCd = snsCd;
			this.snsToken = snsToken;
			this.snsTokenSecret = snsTokenSecret;
		}

		@Override
		public void onAlreadyRunning() {
			// Another request is already running, so this callback only hides loading.
			showLoading(false, null);
		}

		@Override
		public void onError(Throwable e) {
			// Errors other than ApiFailException stop loading and show a generic error.
			if (!(e instanceof ApiFailException)) {
				showLoading(false, null);
				if (dialog != null) {
					dialog.showErrorDiaglog(e);
				}
				return;
			}
			if (e instanceof ApiFailException) {
				ApiFailException apiE = (ApiFailException) e;
				
				showLoading(false, null);
				
				if (apiE.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
					// The error's "apps" parameter is saved to LoginControllerDataStore before
					// finishing.
					LoginControllerDataStore.saveMergedApps(apiE.errorParams.get("apps"));
					// With a null token the host is not finished; loading has already been hidden
					// above.
					if (snsToken != null) {
						// 777: 계정 병합 필요
						setResultAndfinish(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE, DialogUtil.createMemberMergeSNSIntent(apiE.errorParams.get("nickname"), snsCd, snsToken, snsTokenSecret));
					}
				} else {
					showLoading(false, null);
					if (dialog != null) {
						dialog.showErrorDiaglog(e);
					}
				}
				
			}
		}

		@Override
		public void onSuccess(RegisterResult result) {
			
			// A null app list leaves the stored merged apps unchanged.
			ArrayList<App> apps = result.getApps();
			if (apps != null) {
				LoginControllerDataStore.saveMergedApps(apps);
			}
			
			// RESCODE_SIGNUP_ADULT replaces it when adult authentication is required.
			int resCode = Activity.RESULT_OK;
			
			if(PPCore.getInstance().isRequireAdultAuth()){
				// 13: 성인 인증 필요
				resCode = LoginController.RESCODE_SIGNUP_ADULT;	
			}
			
			setResultAndfinish(resCode, null);
		}
		
		/**
		 * A PPDialog host takes precedence if both were set; on success data is null, so the
		 * result carries no extras.
		 */
		private void setResultAndfinish(int resultCode, Intent data) {
			showLoading(false, null);
			if (dialog != null) {
				dialog.setResult(resultCode, data);
				dialog.finish();
			} else if (act != null) {
				act.setResult(resultCode, data);
				act.finish();
			}
		}
		
		/**
		 * The task argument is used only when showing, and only by a PPDialog host.
		 */
		private void showLoading(boolean isShow, AsyncTask<?, Integer, ?> task) {
			if (!isShow) {
				if (dialog != null) {
					dialog.stopLoading();
				}
				if (act != null) {
					// 987 matches DIAG_LOADING in PPAldanexLogin and PPFbLogin, so this hides
					// their loading dialog.
					act.dismissDialog(987);
				}
			} else {
				if (dialog != null) {
					dialog.showLoading(task);
				}
				if (act != null) {
					act.showDialog(987);
				}
			}
		}
	}
}
