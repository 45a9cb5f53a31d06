/*
 * A pass-through activity that opens the payment input screen for the configured payment provider
 * and hands that screen's result back to its own caller. On creation it forwards the caller's
 * INAPP_ID extra to the chosen input screen, then relays the returned code and data before
 * finishing. A provider with no input screen, or one whose class cannot be loaded at runtime, ends
 * the activity at once with RESULT_CANCELED. On destruction the delegate is told the payment UI
 * has gone.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;

/**
 * 설정된 pg 사에 맞는 결제 입력 화면을 띄우고 그 결과를 전달
 */
public class PPPurchaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPurchase();
	}

	public void checkPurchase() {
		showPurchaseView();
	}

	/**
	 * 비회원->회원 계정 merge 화면
	 */
	private void showAnonymousMerge() {
		UIHelper.openAnonymousMerge(this, UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT,
				null, PPCore.getInstance().getLoginMember().getNickname());
	}

	/**
	 * 결제 화면을 표시, 국가별 pg 사 변화
	 */
	private void showPurchaseView() {
		// The classes are loaded by name through reflection, so they need not be on the compile
		// classpath; only the two listed providers produce a class.
		Class myClass = null;
		try {
			switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
				case TSTORE:
					myClass = Class
							.forName("com.brareno.ui.activity.PPPurchaseTstoreInputActivity");
					break;
				case GOOGLEPLAY:
					myClass = Class
							.forName("com.brareno.ui.activity.PPPaymentGoogleplayInputActivity");
					break;
				default:
					// 그 외 pg 사는 입력 화면이 없으므로 취소로 끝낸다
					break;
			}
		} catch (ClassNotFoundException e) {
			// This is reached when the chosen provider's class is absent at runtime, so the caller
			// gets a cancel instead of a crash.
			Log.e("pplus",
					"Failed to load Purchase jar file. do you include Purchase jar file to the project classpath?");
			setResult(RESULT_CANCELED);
			finish();
			// Returning here skips the null check below, which would otherwise call setResult and
			// finish a second time.
			return;
		}
		if (myClass == null) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			// The product id is forwarded unchanged and may be null if the caller did not set it.
			String storeInAppId = getIntent().getStringExtra("INAPP_ID");
			Intent i = new Intent(this, myClass);
			i.putExtra("INAPP_ID", storeInAppId);
			startActivityForResult(i, UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == UIHelper.REQ_CODE_SHOW_PAYMENT_INPUT) {
			// The input screen's result code and data become this activity's own result.
			setResult(resultCode, data);
			finish();
		} else if (requestCode == UIHelper.REQ_CODE_ANONY_MERGE_PAYMENT) {
			// After a successful merge the purchase flow starts again from checkPurchase; any
			// other result cancels.
			if (resultCode == RESULT_OK)
				checkPurchase();
			else
				cancelPurchase();
		}
	}

	protected void cancelPurchase() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onDestroy() {
		// This runs on every destroy path, including cancels, so the delegate is notified even
		// when no input screen was shown.
		PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.PAYMENT);
		super.onDestroy();
	}
}
