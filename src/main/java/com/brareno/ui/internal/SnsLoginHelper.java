/*
 * Opens an SNS login activity chosen by SnsService and, when it returns, moves on to the post or
 * friends screen. Both open methods put the service name in the "SNS" extra and start the activity
 * for a result under the caller's request code. handleActivityResult reads a SnsService from the
 * result's "SNS" extra and opens the screen matching that code.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;
import com.brareno.ui.dialog.PPChineseSnsLogin;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

public class SnsLoginHelper {

	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity act,
			SnsLoginListener listener) {
		// Returns true for both SNS request codes even when the result is not OK or carries no
		// service, so the caller counts them as handled; other codes return false.
		boolean ret = true;
		switch (requestCode) {
		// 1123401: continue to SNS post, 1123403: continue to SNS friends
		case UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST:
		case UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS:
			if (resultCode == Activity.RESULT_OK) {
				SnsService sns = null;
				if(data.getExtras() != null)
					sns = (SnsService) data.getExtras().get("SNS");

				if (sns != null) {
					switch (requestCode) {
					case UIHelper.REQ_CODE_SNS_LOGIN_FOR_POST:
						UIHelper.openSnsPost(act, sns, listener);
						break;
					case UIHelper.REQ_CODE_SNS_LOGIN_FOR_FRIENDS:
						UIHelper.openSnsFriend(act, sns, listener);
						break;
					}
				}
			}
			break;
		default:
			ret = false;
		}
		return ret;
	}

	public static void openSnsLogin(Activity act, SnsService sns, int requestCode) {

		Class<?> cls = null;
		// KAIXIN and WEIBO share one login activity, and any other service starts nothing.
		switch (sns) {
		case FB:
			cls = PPFbLogin.class;
			break;
		case TWT:
			cls = PPTwtLogin.class;
			break;
		case KAIXIN:
		case WEIBO:
			cls = PPChineseSnsLogin.class;
			break;
		}
		if (cls != null) {
			Intent intent = new Intent(act, cls);
			intent.putExtra("SNS", sns.name());
			act.startActivityForResult(intent, requestCode);
		}
	}
	
	/**
	 * Like openSnsLogin, but also marks the request as a login.
	 * Only FB and TWT are supported.
	 */
	public static void openSnsLoginEx(Activity act, SnsService sns, int requestCode) {
		Class<?> cls = null;
		switch (sns) {
		case FB:
			cls = PPFbLogin.class;
			break;
		case TWT:
			cls = PPTwtLogin.class;
			break;
		}
		if (cls != null) {
			Intent intent = new Intent(act, cls);
			intent.putExtra("SNS", sns.name());
			intent.putExtra("SNS_LOGIN_REGISTER", "login");
			act.startActivityForResult(intent, requestCode);
		}
	}
}
