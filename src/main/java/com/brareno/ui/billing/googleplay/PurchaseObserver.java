/*
 * Launches the billing purchase page from an activity and relays billing results to subclass
 * callbacks on the thread of the given Handler. The constructor looks up
 * Activity.startIntentSender by reflection. startBuyPageActivity uses that method when found and
 * otherwise sends the PendingIntent directly. Subclasses implement the abstract on* methods, and
 * the post and state methods only queue those calls through the handler.
 */
package com.brareno.ui.billing.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.internal.Consts;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Receives billing callbacks and posts them through the given handler.
 */
public abstract class PurchaseObserver {

	private static final String TAG = "PurchaseObserver";
	/**
	 * Parameter types of Activity.startIntentSender: sender, fill-in intent, flags mask, flags
	 * values and extra flags.
	 */
	private static final Class[] START_INTENT_SENDER_SIG = 
			new Class[] { IntentSender.class,
			Intent.class, int.class, int.class, int.class };

	private final Activity mActivity;
	private final Handler mHandler;
	private Method mStartIntentSender;
	/**
	 * Reused argument buffer; startBuyPageActivity overwrites all five slots on each call.
	 */
	private Object[] mStartIntentSenderArgs = new Object[5];

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
			mHandler = handler;
		initCompatibilityLayer();
	}

	private void initCompatibilityLayer() {
		try {
			// getMethod searches public methods including inherited ones; if the platform lacks
			// this method, the field stays null and the PendingIntent fallback is used.
			mStartIntentSender =
					mActivity.getClass().getMethod("startIntentSender", START_INTENT_SENDER_SIG);
		} catch (SecurityException e) {
			mStartIntentSender = null;
		} catch (NoSuchMethodException e) {
			mStartIntentSender = null;
		}
	}
	public void startBuyPageActivity(PendingIntent intent, Intent intentRequest) {
		if (mStartIntentSender != null) {
			try {
		        mStartIntentSenderArgs[0] = intent.getIntentSender();
		        mStartIntentSenderArgs[1] = intentRequest;
		        // Zero flags mean the fill-in intent changes no intent flags.
		        mStartIntentSenderArgs[2] = 0;
		        mStartIntentSenderArgs[3] = 0;
		        mStartIntentSenderArgs[4] = 0;
		        mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
			} catch (Exception e) {
		        Log.e(TAG, "error starting activity", e);
			}
		} else {
			try {
		
				// Fallback: sends the PendingIntent from the activity's context with result code 0
				// and intentRequest as the fill-in intent.
				intent.send(mActivity, 0 , intentRequest);
			} catch (PendingIntent.CanceledException e) {
		        Log.e(TAG, "error starting activity", e);
			}
		}
	}
	
	abstract public void onBillingSupported(boolean supported);
	
	abstract public void onPurchaseStateChange(
			ArrayList<Security.VerifiedPurchase> vp);
	
	abstract public void onPurchaseStateChangeStarted();
	
	abstract public void onConfirmRequestFinished(GoogleIAPResult verifiedPurchaseItem);
	
	public void postPurchaseStateChange(final ArrayList<Security.VerifiedPurchase> vp) {
		// The callback runs later on the handler's thread, not on the caller's.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(vp);
			}
		});
	}
	
	public void purchaseStateStarted() {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChangeStarted();
			}
		});		
	}
	
	public void postConfirmRequestFinished(final GoogleIAPResult verifiedPurchase) {
		Log.w(TAG, "PurchaseObserver:postConfirmRequestFinished calling");
		mHandler.post(new Runnable() {
			public void run() {
				Log.w(TAG, "PurchaseObserver:postConfirmRequestFinished run()");
				onConfirmRequestFinished(verifiedPurchase);
			}
		});		
	}
	
	/**
	 * Queues onPurchaseStateFailed, passing the purchases and the cause through unchanged.
	 */
	public void purchaseStateFailed(final ArrayList<Security.VerifiedPurchase> purchases, final Throwable e) {
		Log.w(TAG, "PurchaseObserver:postConfirmRequestFailed calling");
		mHandler.post(new Runnable() {
			public void run() {
				Log.w(TAG, "PurchaseObserver:onConfirmRequestFailed run()");
				onPurchaseStateFailed(purchases, e);
			}
		});		
	}
	
	abstract public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	abstract public void onPurchaseStateFailed(
			ArrayList<Security.VerifiedPurchase> purchases, Throwable e);

	abstract public void onFailedToGetGoogleIAPRequestInfo(Throwable e);
}
