package com.brareno.unity3d.activity;

import android.content.Intent;

import com.brareno.core.model.purchase.ProductBase;
import com.brareno.ui.PPImpl;

/**
 * Opens the payment screen for PPFacade.openPurchase and sends its result to Unity as
 * didOpenPurchase or failedToOpenPurchase, as PPFacadePaymentActivity does.
 */
public class PPPurchaseBridgeActivity extends PPFacadePaymentActivity {

	@Override
	protected void open(Intent intent) {
		func = "OpenPurchase";
		((PPImpl) PPImpl.getInstance()).openPurchaseInUnity(intent.getStringExtra("tid"), this, intent.getLongExtra("productId", 0)
				, intent.getStringExtra("inappId"), (ProductBase.ProductType) intent.getSerializableExtra("productType")
				, intent.getStringExtra("gameAuth"), 0, intent.getLongExtra("memberId", 0));
	}
}
