package com.brareno.ui.billing.googleplay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brareno.ui.internal.Consts;

/**
 * Hands the billing service's answers to the registered PurchaseObserver, the screen that is
 * waiting for them. One observer is registered at a time; with none, answers are only logged.
 */
public class ResponseHandler {

	private static final String TAG = "ResponseHandler";

	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears the observer only if it is the one registered, so a newer one stays.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	private static synchronized PurchaseObserver observer(String answer) {
		if (sPurchaseObserver == null) {
			Log.d(TAG, answer + ": no observer registered");
		}
		return sPurchaseObserver;
	}

	public static void checkBillingSupportedResponse(boolean supported) {
		PurchaseObserver observer = observer("checkBillingSupportedResponse");
		if (observer != null) {
			observer.onBillingSupported(supported);
		}
	}

	/**
	 * Asks the observer to start the buy page. Both null (after a failure) tells the observer that
	 * no buy page follows, so it can end its waiting.
	 */
	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		PurchaseObserver observer = observer("buyPageIntentResponse");
		if (observer != null) {
			observer.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * request is null for a response to a restore.
	 */
	public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		PurchaseObserver observer = observer("responseCodeReceived");
		if (observer != null) {
			observer.onRequestPurchaseResponse(request, responseCode);
		}
	}
}
