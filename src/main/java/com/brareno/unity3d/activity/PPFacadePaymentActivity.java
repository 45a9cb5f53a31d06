package com.brareno.unity3d.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ErrorCode;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.ui.PPImpl;
import com.brareno.unity3d.PPFacade;
import com.brareno.unity3d.PPFacadeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the payment screen for PPFacade.openPurchaseProduct ("item") or
 * openPurchaseGameCurrencyProduct ("cash"), sends its result to Unity as didX or failedToX for
 * that method, and finishes.
 */
public class PPFacadePaymentActivity extends Activity {

	/** The PPFacade method that started this activity, e.g. "OpenPurchaseProduct". */
	protected String func;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(getIntent());
	}

	/** Opens PPPaymentActivity for the extras that PPFacade put and sets func. */
	protected void open(Intent intent) {
		PPImpl pp = (PPImpl) PPImpl.getInstance();
		if( "item".equals(intent.getStringExtra("type")) ) {
			func = "OpenPurchaseProduct";
			pp.openPurchaseProductInUnity(intent.getStringExtra("tid"), this, intent.getLongExtra("productId", 0)
					, intent.getStringExtra("gameAuth"), 0);
		} else {
			func = "OpenPurchaseGameCurrencyProduct";
			pp.openPurchaseGameCurrencyProductInUnity(intent.getStringExtra("tid"), this, intent.getLongExtra("productId", 0), 0);
		}
	}

	/**
	 * RESULT_OK carries the product in "data". A cancel is sent as API_ERR_PAY_USER_CANCEL, any
	 * other result (1123899 already purchased, 1123900 unknown, 1123901 gameAuth) as its own code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( resultCode == RESULT_OK ) {
			Map<String, Object> map = new HashMap<String, Object>();
			Map<Object, Object> mapSub = new HashMap<Object, Object>();
			PPFacadeUtil.Parse_ProductBase( mapSub, (ProductBase) data.getSerializableExtra("data") );
			map.put("product", mapSub);
			PPFacade.SendSuc("did" + func, PPFacade.gson.toJson(map));
		} else if( resultCode == RESULT_CANCELED ) {
			PPFacade.SendCustomError("failedTo" + func, ErrorCode.API_ERR_PAY_USER_CANCEL.code, ErrorCode.API_ERR_PAY_USER_CANCEL.name(), null);
		} else {
			PPFacade.SendCustomError("failedTo" + func, String.valueOf(resultCode), "", null);
		}
		finish();
	}
}
