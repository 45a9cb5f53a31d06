/*
 * Starts a Google Play in-app purchase for the product id carried in the launching intent. On
 * create or new intent, it reads the purchase settings map and a generated transaction id from
 * PPImpl. It then creates a BillingService tied to this activity, registers an Observer with
 * ResponseHandler, and starts the service with a billing-support check. Observer callbacks drive
 * the rest: when billing is supported, transactions are restored for this product; errors become a
 * dialog whose confirm button reports the outcome to the PPImpl delegate and finishes. onDestroy
 * unbinds the service and unregisters the observer.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.googleplay.BillingService;
import com.brareno.ui.billing.googleplay.PurchaseObserver;
import com.brareno.ui.billing.googleplay.PurchaseStateChangeException;
import com.brareno.ui.billing.googleplay.ResponseHandler;
import com.brareno.ui.billing.googleplay.Security;
import com.brareno.ui.internal.Consts;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.Map;

/**
 * PPPaymentGoogleplayInputActivity
 * 
 * 
 * googleplay의 Billing Service에 접속하여서 Purchase를 요청하는 작업을 담당
 * 
 */
public class PPPaymentGoogleplayInputActivity extends Activity {

	private static final String TAG = "pplus";
	/**
	 * Settings map from PPImpl's purchase initialization; when it is null, only an error is
	 * logged.
	 */
	private Map<String, Object> initExtraInfos;
	/**
	 * Set from the "involve_server" entry; when there is no map it keeps its previous value, false
	 * at first.
	 */
	private boolean isInvolvePPServer;
	private PurchaseObserver purchaseObserver;
	private BillingService service;
	private String tid;
	private String inAppId;
	/**
	 * Dialog id handled in onCreateDialog, which shows a loading dialog for the account check.
	 */
	private static final int DIAG_LOADING_CHECK_ACCOUNT = 5961;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initExtraAndGoogleIAP();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initExtraAndGoogleIAP();
	}

	private void initExtraAndGoogleIAP() {
		// Setup happens only when the intent has extras; without them the service and observer are
		// never created.
		Bundle extra = getIntent().getExtras();
		
		if(extra != null) {
			initExtraInfos = ((PPImpl) PPImpl.getInstance()).getPurchaseInitMap();
			inAppId = extra.getString("INAPP_ID");
			tid = PPImpl.getInstance().getGeneratedTransactionID();
			initializeGoogleIAP();
			Intent intent = new Intent(this, BillingService.class);
	        intent.setAction("com.brareno.sample.billling.CHECK_BILLING_SURPPORTED");
			startService(intent);
		}
		
		if(initExtraInfos == null) {
			Log.e(TAG, "invoke initializePurchase first.");
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
		switch(id) {
		case DIAG_LOADING_CHECK_ACCOUNT:
			return UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_payment_check_account"));
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (service != null) {
			service.unbind();
		}
		if (purchaseObserver != null) {
			ResponseHandler.unregister(purchaseObserver);
		}
	}
	
	/**
	 * The map must hold a Boolean under "involve_server"; a missing value fails on unboxing.
	 */
	private void initializeGoogleIAP() {
    	if(initExtraInfos != null)
    		isInvolvePPServer = (Boolean) initExtraInfos.get("involve_server");
		// The Handler is bound to the thread calling this, so observer callbacks are posted back
		// to it.
		purchaseObserver = new Observer(new Handler());
        service  = new BillingService();
        service.setContext(this);
        ResponseHandler.register(purchaseObserver);
	}

	/**
	 * With server involvement, a developer payload is fetched from PPCore first and passed to
	 * requestPurchase; without it, the payload is null. Both paths finish the activity after the
	 * request.
	 */
	public void requestGooglePlayPurchase() {
		
        if(isInvolvePPServer) {
			PPCore.getInstance().getGoogleIAPRequestInfo(inAppId, tid, new ApiCallbackAdapter<GoogleIAPRequest>(){

				@Override
				public void onError(Throwable e) {
					showDiag(ckException(e));
				}

				@Override
				public void onSuccess(GoogleIAPRequest result) {
					if (service != null) {
						service.requestPurchase(inAppId, result.getDeveloperPayload());
					} else {
						Utility.Log.e(TAG, "service is null!");
					}
					finish();
				}
			});
        } else {
			if (service != null) {
				service.requestPurchase(inAppId, null);
			} else {
				Utility.Log.e(TAG, "service is null!");
			}
			finish();
        }
	}
	
	/**
	 * The three PPCore exception types pass through unchanged; anything else is logged and
	 * replaced by a generic API_ERR_UNKNOWN failure.
	 */
	private Throwable ckException(Throwable e) {

		if (e instanceof ApiFailException) {
			return (ApiFailException)e;
		} else if (e instanceof RequestFailException) {
			return (RequestFailException)e;
		} else if (e instanceof TimeoutException) {
			return (TimeoutException)e;
		} else if (e instanceof PurchaseStateChangeException) {
			Utility.Log.w(TAG, e.getMessage(), e);
			return new ApiFailException(ErrorCode.API_ERR_UNKNOWN,null);
		} else {
			Utility.Log.w(TAG, e.getMessage(), e);
			return new ApiFailException(ErrorCode.API_ERR_UNKNOWN,null);
		}
 	 }
	
	private void showDiag(Throwable e) {
		showDiag(e.getMessage(), e);
	}
	
	/**
	 * Reports the error as one CANCELED purchase of inAppId, timed now, so the delegate gets
	 * onPurchaseFail for that product.
	 */
	private void showDiag(String msg, Throwable e) {
		ArrayList<Security.VerifiedPurchase> vps = new ArrayList<Security.VerifiedPurchase>();
		vps.add(new Security.VerifiedPurchase(Consts.PurchaseState.CANCELED, null,  inAppId, null, System.currentTimeMillis(), null));
		showDiag(vps, msg, e, false, false);
	}
	
	/**
	 * Timeout and request failures mark every product incomplete and finish with no dialog; other
	 * errors show a dialog that reports each one as failed.
	 */
	private void showDiagIncomplete(ArrayList<Security.VerifiedPurchase> vps, Throwable e) {
		if(e instanceof TimeoutException || e instanceof RequestFailException) {
			for (Security.VerifiedPurchase vp : vps) {
				PPImpl.getInstance().getDelegate().incompletePurchase(vp.productId);
			}
			finish();
		} else {
			showDiag(vps, e.getMessage(), e, false, false); 
		}
	}
	
	private void showDiag(ArrayList<Security.VerifiedPurchase> vps, String whiteBoxMessage) {
		showDiag(vps, whiteBoxMessage, null, false, false);
	}
	
	/**
	 * No error is passed, so confirming calls onPurchase with the already-served flag for each
	 * purchase.
	 */
	private void showDiag(ArrayList<Security.VerifiedPurchase> vps, boolean isAleadyServed) {
		showDiag(vps, getString(ResourceUtil.get_string("pp_payment_error_already_have_product")), null, false, isAleadyServed);
	}	
	
	/**
	 * On confirm, each purchase goes to onPurchase when e is null, otherwise to incompletePurchase
	 * or onPurchaseFail depending on isIncomplete; the activity then finishes.
	 */
	private void showDiag(final ArrayList<Security.VerifiedPurchase> vps, String whiteBoxMessage, final Throwable e, final boolean isIncomplete, final boolean isAleadyServed) {
		new AlertDialog.Builder(this).setPositiveButton(getString(ResourceUtil.get_string("pp_confirm")), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (Security.VerifiedPurchase vp : vps) {
					if(e == null) {
						PPImpl.getInstance().getDelegate().onPurchase(vp.productId, vp.notificationId, vp.purchaseTime, isAleadyServed);
					} else {
						if(!isIncomplete)
							PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
						else
							PPImpl.getInstance().getDelegate().incompletePurchase(vp.productId);
					}
				}
				finish();
			}
		}).setMessage(whiteBoxMessage).show();
	}
	
	class Observer extends PurchaseObserver {
		/**
		 * Extra observer that each callback forwards to first, when it is set.
		 */
		private PurchaseObserver userObserver;
	    public Observer(Handler handler) {
			super(PPPaymentGoogleplayInputActivity.this, handler);
		}
	    
	    @Override
		public void onFailedToGetGoogleIAPRequestInfo(Throwable e) {
	    	if(userObserver != null)
	    		userObserver.onFailedToGetGoogleIAPRequestInfo(e);
	    	Log.e(TAG, "onFailedToGetGoogleIAPRequestInfo : " + e);
	    	showDiag(ckException(e));
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if(userObserver != null)
				userObserver.onBillingSupported(supported);
			// Unsupported billing shows a failure dialog with API_ERR_PAY_GOOGLE_NOT_SUPPORTED;
			// supported billing restores transactions for this product and transaction id.
			if (!supported) {
				showDiag(getString(ResourceUtil.get_string("pp_googleplay_iab_unsupported")), new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED, null));
			} else {
				if (service != null) {
					service.restoreTransactionsForPurchase(inAppId, tid);
				}
			}
		}

		@Override
		public void startBuyPageActivity(PendingIntent pendingIntent,
				Intent intent) {
			// The base class handles the page launch first; this activity then finishes.
			super.startBuyPageActivity(pendingIntent, intent);
			if(userObserver != null)
				userObserver.startBuyPageActivity(pendingIntent, intent);
			finish();
		}

		@Override
		public void onPurchaseStateChange(ArrayList<Security.VerifiedPurchase> arrayList) {

		}

		@Override
		public void onPurchaseStateFailed(ArrayList<Security.VerifiedPurchase> arrayList, Throwable e) {

		}

		@Override
		public void onRequestPurchaseResponse(
				BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			if(userObserver != null)
				userObserver.onRequestPurchaseResponse(request, responseCode);
		}

		@Override
		public void onPurchaseStateChangeStarted() {
			if(userObserver != null)
				userObserver.onPurchaseStateChangeStarted();
			// The activity finishes as soon as a state change begins.
			finish();
		}
		
		@Override
		public void onConfirmRequestFinished(GoogleIAPResult iapResult) {
			if(userObserver != null)
				userObserver.onConfirmRequestFinished(iapResult);
		}
	}
}
