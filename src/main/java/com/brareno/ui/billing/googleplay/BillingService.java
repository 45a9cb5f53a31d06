package com.brareno.ui.billing.googleplay;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.Consts;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class sends messages to Android Market to request in-app billing
 * operations. It also receives messages from Android Market that contain the
 * results of these operations.
 * 
 * Requests are sent to the GP billing service via
 * IMarketBillingService.sendBillingRequest. The response codes and purchase
 * state changes sent back are handled in {@link #handleCommand(Intent, int)}.
 * 
 * Verified purchases are either reported to the delegate directly or, when the
 * PP server is involved, registered through provideEffect(). Failed requests
 * call onPurchaseFail of the delegate.
 */
public class BillingService extends Service implements ServiceConnection {

	private static final String TAG = "BillingService";

	/**
	 * The Android Market in-app billing service interface.
	 */
	private static IMarketBillingService mService;

	/**
	 * The list of requests that are pending while waiting for a connection to
	 * the Android Market service to be established.
	 */
	private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/**
	 * The list of requests that have been sent but for which we have not yet
	 * received a response code from Android Market.
	 */
	private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	/**
	 * Only the most recent confirmation is tracked; handleCommand compares its id with each
	 * incoming response.
	 */
	private long mLastConfirmRequestId;
	private String mLastConfirmNotifyId;
	private boolean mIsLastConfirmPurchased;
	private static String mTidForPPServer;

	/**
	 * 60 000 ms.
	 */
	private static final int IDEL_DELAY = 1000 * 60;

	private static Handler sHandler;
	private static String mStoreInAppId;
	/**
	 * true: restore results go to the delegate. false: they decide whether mStoreInAppId is
	 * bought.
	 */
	private static boolean mPPSDKApiCalled = true;

	/**
	 * Attaches a base context, so an instance created directly, without the system starting it,
	 * can bind and read its package name.
	 */
	public void setContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound. Work arrives only through start
		// commands.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utility.Log.w(TAG, "create new Service.. ");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		handleCommand(intent, startId);

		// stops the service once it stays idle without pending or sent requests
		sHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Runs IDEL_DELAY after the start command. The service stays up while any request
				// waits for a connection or for its response code.
				if ((null == mPendingRequests || mPendingRequests.isEmpty()) && (null == mSentRequests || mSentRequests.isEmpty())) {
					stopSelf();
				}
			}

		};
		// 해당 핸들러에 걸린 MSG 모두 삭제.
		sHandler.removeCallbacksAndMessages(null);
		// 핸들러 메시지 보냄
		sHandler.sendEmptyMessageDelayed(0, IDEL_DELAY);

		// If the process dies before the service stops, the system redelivers the last intent so
		// the billing command is handled again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utility.Log.w(TAG, "billing service now destoryed... ");
	}

	public void handleCommand(Intent intent, int startId) {
		String action = intent.getAction();
		Utility.Log.i(TAG, "handleCommand() action: " + action);
		if ("com.brareno.sample.billing.CONFIRM_NOTIFICATION".equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			confirmNotifications(startId, notifyId, true);
		} else if ("com.brareno.sample.billing.GET_PURCHASE_INFORMATION".equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			getPurchaseInformation(startId, new String[] { notifyId });
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			purchaseStateChanged(startId, signedData, signature);
		} else if ("com.brareno.sample.billing.RESTORE_TRANSACTIONS".equals(action)) {
			if (!restoreTransactions()) checkRequestsReponseCode(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		} else if ("com.brareno.sample.billling.CHECK_BILLING_SURPPORTED".equals(action)) {
			if (!checkBillingSupported()) ResponseHandler.checkBillingSupportedResponse(false);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// -1 never matches a tracked request, because only ids of zero or more are stored in
			// mSentRequests.
			long requestId = intent.getLongExtra("request_id", -1);
			// A missing response_code is treated as RESULT_ERROR.
			int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());
			Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(responseCodeIndex);
			checkResponseCode(requestId, responseCode);
			
			// Finalizes the payment on the PP server only when this response belongs to the last
			// confirmation sent, that confirmation was for a purchased item, Market answered
			// RESULT_OK and the init map asks for server involvement. checkResponseCode has
			// already handled and removed the request by this point.
			if (mIsLastConfirmPurchased && mLastConfirmRequestId == requestId && responseCode == Consts.ResponseCode.RESULT_OK && setInitInfoAndCkInvlovePPServer()) PPCore.getInstance().payFinalize(new ApiCallbackAdapter<>(), mLastConfirmNotifyId);
		}
	}

	/**
	 * Binds to the MarketBillingService and returns true if the bind succeeded.
	 * 
	 * @return true if the bind succeeded; false otherwise
	 */
	private boolean bindToMarketBillingService() {
		try {
			Utility.Log.i(TAG, "binding to Market billing service");
			// Returns false when bindService refuses or throws SecurityException. No request is
			// queued in either case.
			boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);

			if (bindResult) {
				return true;
			} else {
				Utility.Log.e(TAG, "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Utility.Log.e(TAG, "Security exception: " + e);
		}
		return false;
	}

	/**
	 * Checks if in-app billing is supported.
	 * 
	 * @return true if the request was sent or queued; false otherwise
	 */
	public boolean checkBillingSupported() {
		CheckBillingSupported r = new CheckBillingSupported();
		return r.runRequest();
	}

	/**
	 * Requests to purchase an in-app item.
	 * 
	 * @param productId
	 *            an identifier for the item being offered for purchase
	 * @param developerPayload
	 *            optional payload sent along with the purchase, may be null
	 * @return true if the request was sent or queued; false otherwise
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase r = new RequestPurchase(productId, developerPayload);
		return r.runRequest();
	}

	/**
	 * Restores the transactions of the user before purchasing the given item,
	 * so that an already purchased item is reported instead of being bought
	 * again.
	 * 
	 * @return true if the request was sent or queued; false otherwise
	 */
	public boolean restoreTransactionsForPurchase(String storeInAppId, String tid) {
		// false marks the next restore result as a check before buying storeInAppId. tid is kept
		// for the PP server request.
		mPPSDKApiCalled = false;
		mStoreInAppId = storeInAppId;
		mTidForPPServer = tid;
		RestoreTransaction req = new RestoreTransaction();
		return req.runRequest();
	}

	/**
	 * Requests to restore all the purchases of the user account and report
	 * them to the delegate.
	 * 
	 * @return true if the request was sent or queued; false otherwise
	 */
	public boolean restoreTransactions() {
		// true sends the restore result to the delegate. Clearing the item id keeps a purchase
		// from following the restore.
		mPPSDKApiCalled = true;
		mStoreInAppId = null;
		mTidForPPServer = null;
		RestoreTransaction req = new RestoreTransaction();
		return req.runRequest();
	}

	/**
	 * Confirms receipt of a purchase state change. Each {@code notifyId} is an
	 * opaque identifier that came from the server. This method sends those
	 * identifiers back to the MarketBillingService, which ACKs them to the
	 * server.
	 * 
	 * @param startId
	 *            the startId associated with this request, used when stopping
	 *            the service
	 * @param notifyId
	 *            the notification id to confirm
	 * @param isPurchased
	 *            whether the notification is about a purchased item, in which
	 *            case the payment is finalized once the confirmation succeeds
	 * @return true if the request was sent or queued; false otherwise
	 */
	private boolean confirmNotifications(int startId, String notifyId, boolean isPurchased) {

		ConfirmNotifications req = new ConfirmNotifications(startId, new String[] { notifyId });
		// Stored before the request runs so the RESPONSE_CODE branch of handleCommand can pair it
		// with the tracked request id. Any later call, including one for a refund, replaces both
		// values, so only the most recent confirmation can lead to payFinalize.
		mLastConfirmNotifyId = notifyId;
		mIsLastConfirmPurchased = isPurchased;
		return req.runRequest();
	}

	/**
	 * Gets the purchase information. This message includes a list of
	 * notification IDs sent to us by Android Market, which we include in our
	 * request.
	 * 
	 * @param startId
	 *            the startId for this request
	 * @param notifyIds
	 *            notification IDs from Android Market
	 * @return true if the request was sent or queued; false otherwise
	 */
	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		return new GetPurchaseInformation(startId, notifyIds).runRequest();
	}

	/**
	 * Called when the purchase state has changed. Verifies the signed data and
	 * splits the purchases into restored transactions and new purchases.
	 * Refunded or canceled purchases are only confirmed.
	 * 
	 * @param startId
	 *            an identifier for the invocation instance of this service
	 * @param signedData
	 *            the signed JSON string (signed, not encrypted)
	 * @param signature
	 *            the signature for the data, signed with the private key
	 */
	private void purchaseStateChanged(int startId, String signedData, String signature) {

		Utility.Log.i(TAG, "purchaseStateChanged called . " + mPPSDKApiCalled);

		// this validation function will verify the signature of the Purchase
		// info.
		ArrayList<Security.VerifiedPurchase> purchases = com.brareno.ui.billing.googleplay.Security.verifyPurchase(signedData, signature);

		if (purchases != null && purchases.size() >= 1) {
			ArrayList<Security.VerifiedPurchase> restoreTransactionList = new ArrayList<Security.VerifiedPurchase>();
			ArrayList<Security.VerifiedPurchase> purchaseTransactionList = new ArrayList<Security.VerifiedPurchase>();

			for (Security.VerifiedPurchase purchase : purchases) {
				if (purchase.notificationId == null) {// without a notification id it is treated as a restored transaction
					// Refunded or canceled restored entries are dropped without confirmation,
					// since they carry no notification id.
					if (!purchase.purchaseState.equals(Consts.PurchaseState.REFUNDED) && !purchase.purchaseState.equals(Consts.PurchaseState.CANCELED)) {
						restoreTransactionList.add(purchase);
					}
					continue;
				}

				if (!purchase.purchaseState.equals(Consts.PurchaseState.REFUNDED) && 
					!purchase.purchaseState.equals(Consts.PurchaseState.CANCELED)) {
					purchaseTransactionList.add(purchase);
				} else {
					// Confirmed here, before setInitializeInfo is checked, so refunds and
					// cancellations are acknowledged even when the app has no purchase init map.
					// The false flag keeps this confirmation from triggering payFinalize.
					confirmNotifications(startId, purchase.notificationId, false);
				}
			}
			
			// Without a PPImpl instance or init map, nothing from this change is reported to the
			// delegate.
			if (setInitializeInfo()) {
				if (restoreTransactionList.size() > 0) {
					// mPPSDKApiCalled is false only after restoreTransactionsForPurchase. The
					// restored list then decides whether the wanted item is reported as owned or
					// bought; otherwise every restored item goes to the delegate.
					if (!mPPSDKApiCalled) {
						ckPermanentPurchase(mStoreInAppId, restoreTransactionList);
					} else {
						invokeDelegateForPPSDKRestoreCall(restoreTransactionList);
					}
				}

				if (purchaseTransactionList.size() > 0) {

					// With the PP server involved, purchases are reported only after game auth is
					// collected and the server registers them. Otherwise each goes straight to the
					// delegate as a new purchase, with restored set to false.
					if ((Boolean) initInfo.get("involve_server")) {
						queryGameAuth(purchaseTransactionList, signedData, signature);
					} else {
						for (Security.VerifiedPurchase vp : purchaseTransactionList) {
							PPImpl.getInstance().getDelegate().onPurchase(vp.productId, vp.notificationId, vp.purchaseTime, false);
						}
					}
				}

			}

		} else {
			// verified list is null, if user doesn't have any item in
			// google billing account.
			if (mPPSDKApiCalled) {
				// A null or empty verified list ends a caller's restore with no items, or lets a
				// purchase-preceding restore go on to the purchase.
				if (setInitializeInfo()) {
					PPImpl.getInstance().getDelegate().onRestoreCompletedPurchases();	
				}	
			} else {
				// Nothing is bought when restoreTransactionsForPurchase was given a null item id.
				if (mStoreInAppId != null) {
					if (setInitializeInfo()) {
						ckInvolvePPServerAndRequestPurchase(mStoreInAppId);	
					}					
				}
			}			
		}
	}

	private synchronized void queryGameAuth(final ArrayList<Security.VerifiedPurchase> purchaseTransactionList, final String signedData,
											final String signature) {
		final JSONObject notiAuth = new JSONObject();
		// notiAuth is shared by every call of this listener, so answers for all queried purchases
		// collect in one JSON object keyed by transaction id. An empty gameAuth adds no entry.
		PPImpl.OnGameAuthSetListener gameAuthListener = new PPImpl.OnGameAuthSetListener() {

			@Override
			public void onGameAuthSetted(String transactionId, String gameAuth, int index) {
				try {
					if (!TextUtils.isEmpty(gameAuth)) notiAuth.put(transactionId, gameAuth);

					// index of callback is sequentially incremental
					if (0 == (purchaseTransactionList.size() + index - 1) % purchaseTransactionList.size()) {

						Utility.Log.w(TAG, "notiAuth Array : " + notiAuth.toString(6));

						provideEffect(purchaseTransactionList, signedData, signature, notiAuth.toString());
					}
				} catch (JSONException e) {
					// only the first item is marked as failed
					Iterator<Security.VerifiedPurchase> iterator = purchaseTransactionList.iterator();
					if (iterator.hasNext()) {
						Security.VerifiedPurchase vp = iterator.next();
						PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
					}
				}
			}
		};

		((PPImpl) PPImpl.getInstance()).setAuthSetListener(gameAuthListener);

		// Queries go out only after the listener is registered above, so an answer delivered
		// during this loop already finds it. Each purchase yields one query.
		for (Security.VerifiedPurchase vp : purchaseTransactionList) {
			PPImpl.getInstance().getDelegate().queryPurchaseProperties(vp.productId, vp.notificationId);
		}
	}

	private void ckPermanentPurchase(String storeInAppId, ArrayList<Security.VerifiedPurchase> restoreTransactionList) {
		Utility.Log.d(TAG, "check nonConsumable items existence in inventory, for purchase...");
		Security.VerifiedPurchase alreadyPurchasedVp = null;

		// Only a restored item in PURCHASED state with the wanted product id counts as already
		// owned.
		for (Security.VerifiedPurchase restorePurchase : restoreTransactionList) {
			if (restorePurchase.purchaseState.equals(Consts.PurchaseState.PURCHASED) && restorePurchase.productId.equals(mStoreInAppId)) {
				alreadyPurchasedVp = restorePurchase;
				break;
			}
		}

		if (alreadyPurchasedVp != null) {	//if it is a non-consumable item.
			PPImpl.getInstance().getDelegate()
				.onPurchase(alreadyPurchasedVp.productId, alreadyPurchasedVp.notificationId, alreadyPurchasedVp.purchaseTime, true);
			ResponseHandler.buyPageIntentResponse(null, null); // reset the loading bar from the fragment.
		}else{
			ckInvolvePPServerAndRequestPurchase(storeInAppId);
		}
	}

	private Map<String, Object> initInfo;

	/**
	 * Returns false when PPImpl has no instance or no init map has been supplied. The map is kept
	 * in initInfo for the callers below.
	 */
	private boolean setInitializeInfo() {
		// check it called initializePurchase before purchaseStateChanged
		// if it called purchaseStateChanged but initializePurchase wasn't
		// been called,
		// it won't invoke callback because billing service just not
		// has init map..
		// ... may be app wasn't running ...
		try {
			initInfo = ((PPImpl) PPImpl.getInstance()).getPurchaseInitMap();

			if (initInfo == null) {
				Utility.Log.w(TAG, " called purchase state changed but initializePurchase wasn't been invoked. may be receive only refunded item.");
				return false;
			}

		} catch (IllegalStateException e) {
			Utility.Log.w(TAG, " called purchase state changed but ppImpl doesn't have an instance. may be app wasn't running. may be receive only refunded item.");
			return false;
		}

		return true;
	}

	private boolean setInitInfoAndCkInvlovePPServer() {
		// True only when the init map exists and its involve_server entry is true.
		return setInitializeInfo() && initInfo != null && (Boolean) initInfo.get("involve_server");
	}

	private void ckInvolvePPServerAndRequestPurchase(String storeInAppId) {
		if (setInitInfoAndCkInvlovePPServer()) {
			doRequestPurchaseWithPPServer(storeInAppId, mTidForPPServer);
		} else {
			requestPurchase(storeInAppId, null);
		}
	}
	
	private void invokeDelegateForPPSDKRestoreCall(ArrayList<Security.VerifiedPurchase> restoredVps) {
		for (Security.VerifiedPurchase restoredItem : restoredVps) {
			PPImpl.getInstance().getDelegate().onPurchase(restoredItem.productId, restoredItem.notificationId, restoredItem.purchaseTime, true);
		}
		PPImpl.getInstance().getDelegate().onRestoreCompletedPurchases();
	}

	private void doRequestPurchaseWithPPServer(final String storeInAppId, String tid) {

		PPCore.getInstance().getGoogleIAPRequestInfo(storeInAppId, tid, new ApiCallbackAdapter<GoogleIAPRequest>() {

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// No Market purchase exists yet, so the current time is reported as the purchase
				// time.
				long purchasedTime = System.currentTimeMillis();
				PPImpl.getInstance().getDelegate().onPurchaseFail(storeInAppId, purchasedTime, e);

				//make purchase dialog invisible 
				ResponseHandler.buyPageIntentResponse(null, null);
			}

			@Override
			public void onSuccess(GoogleIAPRequest result) {
				super.onSuccess(result);
				// The payload issued by the PP server travels with the Market purchase request.
				requestPurchase(storeInAppId, result.getDeveloperPayload());
			}
		});
	}

	/**
	 * Provide final effect to the customer about the purchased item.
	 * 
	 * @param signedData
	 *            the signed JSON string for verification (signed, not
	 *            encrypted)
	 * @param signature
	 *            the signature for the data, signed with the private key
	 */
	public void provideEffect(final ArrayList<Security.VerifiedPurchase> purchases, String signedData, String signature, String notiAuth) {
	
		try {

			final ArrayList<Security.VerifiedPurchase> purchaseFromServer = new ArrayList<Security.VerifiedPurchase>();

			// An empty auth string is sent as null.
			if (notiAuth.length() <= 0) notiAuth = null;
			else notiAuth = notiAuth.toString();

			PPCore.getInstance().registerProductOfGooglePlayMarket(signedData, signature, notiAuth, new ApiCallbackAdapter<List<GoogleIAPResult>>() {

				@Override
				public void onError(Throwable e) {
					super.onError(e);
					for (Security.VerifiedPurchase vp : purchases) {

						// After a timeout or failed request, the server side outcome is unknown,
						// so the purchase is reported as incomplete rather than failed.
						if (e instanceof TimeoutException || e instanceof RequestFailException) {
							PPImpl.getInstance().getDelegate().incompletePurchase(vp.productId);
						} else {
							PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
						}
					}
				}

				@Override
				public void onSuccess(List<GoogleIAPResult> result) {
					super.onSuccess(result);
					/*
					 * parsing google iap result from the json string
					 */

					if (result != null && result.size() > 0) {
						// Only items the server returns are reported as purchased. A verified
						// purchase missing from the result gets no callback.
						for (GoogleIAPResult successFromServer : result) {
							purchaseFromServer.add(new Security.VerifiedPurchase(Consts.PurchaseState.PURCHASED, successFromServer.getNotificationId(), successFromServer
								.getProductId(), null, successFromServer.getTime(), null));
						}
					}

					if (purchaseFromServer != null && purchaseFromServer.size() > 0) {
						for (Security.VerifiedPurchase vp : purchaseFromServer) {
							PPImpl.getInstance().getDelegate().onPurchase(vp.productId, vp.notificationId, vp.purchaseTime, false);
						}
					}
				}
			});
		} catch (Throwable e) {
			// Covers exceptions thrown synchronously by the registration call. Every purchase in
			// the batch is then failed.
			for (Security.VerifiedPurchase vp : purchases) {
				PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
			}
		}

	}

	/**
	 * Looks for the request associated with this request ID, passes it the
	 * response code and removes the request from the list of sent requests.
	 * 
	 * @param requestId
	 *            the ID of the request that was sent
	 * @param responseCode
	 *            the Android Market response code for the request
	 */
	private void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {

		// Removal follows the callback whether or not the id was found, so each response code
		// reaches its request at most once.
		BillingRequest request = mSentRequests.get(requestId);
		if(request != null) {
			Utility.Log.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
			request.responseCodeReceived(responseCode);
		}
		mSentRequests.remove(requestId);
	}

	private void checkRequestsReponseCode(Consts.ResponseCode respCode) {
		long purchasedTime = System.currentTimeMillis();
		ApiFailException e = null;
		// A user cancel fails the purchase but leaves the buy page as it is. Other mapped errors
		// also reset it, and RESULT_OK or unmapped codes report nothing.
		if (Consts.ResponseCode.RESULT_USER_CANCELED == respCode) {
			
			e = new ApiFailException(ErrorCode.API_ERR_PAY_USER_CANCEL, null);
			// mStoreInAppId is null after restoreTransactions, so a failed plain restore reports a
			// null product id.
			PPImpl.getInstance().getDelegate().onPurchaseFail(mStoreInAppId, purchasedTime, e);
							
		} else {
			e = isCodeErrorFromResponse(respCode);
			if (null != e) {
				PPImpl.getInstance().getDelegate().onPurchaseFail(mStoreInAppId, purchasedTime, e);
				ResponseHandler.buyPageIntentResponse(null, null); //reset the loading bar from the fragment.
				
			}
		}
	}

	/**
	 * Returns null for codes not handled as failures here, including RESULT_OK and
	 * RESULT_USER_CANCELED.
	 */
	private ApiFailException isCodeErrorFromResponse(Consts.ResponseCode responseCode) {
		if (responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE) return new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED, null);
		if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) return new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER, null);
		if (responseCode == Consts.ResponseCode.RESULT_ERROR) return new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR, null);
		if (responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE) return new ApiFailException(ErrorCode.API_ERR_PAY_ITEM_UNAVAILABLE, null);
		if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) return new ApiFailException(ErrorCode.API_ERR_PAY_SERVICE_UNAVAILABLE, null);
	
		return null;
	}
	
	/**
	 * If the Android Market service is connected, then this method sends out
	 * all pending requests.
	 */
	private void runPendingRequests() {
		int maxStartId = -1;
		while (true) {
			// Peeked, not polled: a request that fails to run stays at the head. It is retried
			// after rebinding, when onServiceConnected drains the list again.
			BillingRequest request = mPendingRequests.peek();
			if (request == null) {
				break;
			}
			if (request.runIfConnected()) {
				// Remove the request
				mPendingRequests.remove();
				if (maxStartId < request.getStartId()) {
					// Keep track of the max start ID of all the requests that
					// were successfully sent to Android Market. The reason why
					// we need the max start ID is to stop this service at the
					// right time later on. We want to stop the service at the
					// end of all the pending requests. Eventually,
					// the max startId will represent the request that sent the
					// last pending request.
					maxStartId = request.getStartId();
				}
			} else {
				// The service crashed, so restart it and exit this loop.
				bindToMarketBillingService();
				return;
			}
		}

		// Stop the service. Eventually, all the requests that were successfully
		// sent will have received their responses. This will result in
		// checkResponseCode(requestId, responseCode) being called for each one
		// of them. Then, the service will be destroyed.
		if (maxStartId >= 0) {
			Utility.Log.i(TAG, "stopping service, startId: " + maxStartId);
			// stopSelf(int) stops the service only if maxStartId is the most recent start id.
			// Requests built with -1 never raise maxStartId, so a run of only those leaves
			// stopping to the idle handler.
			stopSelf(maxStartId);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// This is the standard onServiceConnected() method of the
		// ServiceConnection interface, which runs on the main thread of this
		// process. This method creates an IMarketBillingService and then
		// runs any pending requests.
		Utility.Log.d(TAG, "Billing service connected");
		mService = IMarketBillingService.Stub.asInterface(service);
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// This is the standard onServiceDisconnected() method of the
		// ServiceConnection interface, which runs on the main thread of this
		// process. This method is invoked after an existing service connection
		// is lost -- after the service has crashed.
		Utility.Log.w(TAG, "Billing service disconnected");
		mService = null;
	}

	/**
	 * Unbinds from the Market billing service.
	 */
	public void unbind() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// This might happen if the service was disconnected
		}
	}

	/**
	 * A base class of a request to Android Market. Each subclass knows how to
	 * create a specific request and process the response. Each request contains
	 * the request ID that Android Market assigned to it.
	 * 
	 * This class contains a start ID, which is the startId of the
	 * {@link Service#onStartCommand(Intent, int, int)} method in which the
	 * request was received.
	 * 
	 * When the pending requests have been sent, stopSelf(startId) is called
	 * with the highest start ID. That way, the Service will only terminate
	 * after all of the commands have been processed.
	 */
	abstract class BillingRequest {
		protected long mRequestId;
		private final int mStartId;

		public BillingRequest(int startId) {
			mStartId = startId;
		}

		/**
		 * Returns the startId that was passed to the
		 * {@link BillingService#onStartCommand(Intent, int, int)} method.
		 * 
		 * @return the start ID
		 */
		public int getStartId() {
			return mStartId;
		}

		/**
		 * Runs this billing request, or queues it until the
		 * MarketBillingService is connected.
		 * 
		 * @return {@code true} if the request was sent or queued; otherwise,
		 *         if the was an error trying to bind to the MarketBillingService
		 *         service, returns {@code false}
		 */
		public boolean runRequest() {

			if (runIfConnected()) {
				return true;
			}

			// Queued only when binding starts; onServiceConnected then runs the pending list in
			// order. If binding fails, the request is not kept and false is returned.
			if (bindToMarketBillingService()) {
				// Add a pending request to run when the service is connected.
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		/**
		 * Try running the request directly if the service is already connected.
		 * 
		 * @return {@code true} if the request ran successfully; {@code false} if
		 *         the service needs to be started
		 */
		public boolean runIfConnected() {
			Utility.Log.d(TAG, getClass().getSimpleName());
			if (mService != null) {
				try {
					mRequestId = run();

					Utility.Log.d(TAG, "request id: " + mRequestId);

					// A negative id is not tracked, so no response code reaches this request. It
					// still counts as sent and is not queued again.
					if (mRequestId >= 0) {
						mSentRequests.put(mRequestId, this);
					}

					return true;
				} catch (RemoteException e) {
					onRemoteException(e);
				}
			}
			return false;
		}

		/**
		 * Called when a remote exception occurs while trying to emit the
		 * request.
		 */
		protected void onRemoteException(RemoteException e) {
			Log.w(TAG, "remote billing service crashed");
			// Clearing mService makes the next runRequest bind again instead of calling the lost
			// binder.
			mService = null;
		}

		/**
		 * The IMarketBillingService interface method that a subclass must
		 * implement.
		 * 
		 * @return the request Id associated with the request
		 * @throws RemoteException
		 *             for any error that might arise while communicating
		 */
		protected abstract long run() throws RemoteException;

		/**
		 * Called when the response code for this request has been received.
		 * 
		 * @param responseCode
		 *            the ResponseCode of this response.
		 */
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}

		/**
		 * Creates a Bundle for a billing request of the given method.
		 * 
		 * @param method
		 *            the method to include in the Bundle
		 * @return a Bundle with the specified method
		 */
		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			// Every request uses version 1 of the billing API.
			request.putInt("API_VERSION", 1);
			request.putString("PACKAGE_NAME", getPackageName());
			return request;
		}

		/**
		 * Logs the response code from Google Billing service
		 * 
		 * @param method
		 *            the method whose response is logged
		 * @param bundle
		 *            a Bundle that contains the response code
		 */
		protected void logResponseCode(String method, Bundle bundle) {
			Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(bundle.getInt("RESPONSE_CODE"));
			Utility.Log.e(TAG, method + " received " + responseCode.toString());
		}
	}

	/**
	 * Checks if in-app billing is supported.
	 */
	class CheckBillingSupported extends BillingRequest {
		public CheckBillingSupported() {
			// -1 as the startId so that this request never stops the service.
			super(-1);
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
			Bundle response = mService.sendBillingRequest(request);
			int responseCode = response.getInt("RESPONSE_CODE");
			Utility.Log.i(TAG, "CheckBillingSupported response code: " + Consts.ResponseCode.valueOf(responseCode));
			boolean billingSupported = (responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			ResponseHandler.checkBillingSupportedResponse(billingSupported);
			// The result is delivered at once through ResponseHandler. The invalid id keeps this
			// request out of mSentRequests.
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	/**
	 * Confirms receipt of a purchase state change.
	 */
	class ConfirmNotifications extends BillingRequest {
		final String[] mNotifyIds;

		public ConfirmNotifications(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			request.putStringArray("NOTIFY_IDS", mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode("confirmNotifications", response);
			return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		public boolean runIfConnected() {
			boolean res = super.runIfConnected();
			// runPendingRequests also calls this override, so a confirmation queued while unbound
			// records its real request id once it is sent. Until then the copied value is whatever
			// mRequestId holds, 0 for a request that has never run.
			mLastConfirmRequestId = mRequestId;
			return res;
		}
	}

	/**
	 * Gets purchase information.
	 */
	class GetPurchaseInformation extends BillingRequest {
		long mNonce;
		final String[] mNotifyIds;

		public GetPurchaseInformation(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			mNonce = Security.generateNonce();
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", mNonce);
			request.putStringArray("NOTIFY_IDS", mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode("getPurchaseInformation", response);
			return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			// The nonce belongs to a request that never reached Market, so it is dropped.
			Security.removeNonce(mNonce);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId) {
			this(itemId, null);
		}

		public RequestPurchase(String itemId, String developerPayload) {			
			// -1 as the startId so that this request never stops the service.
			super(-1);
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID", mProductId);
			// Note that the developer payload is optional.
			if (mDeveloperPayload != null) {
				request.putString("DEVELOPER_PAYLOAD", mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent pendingIntent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
			
			long requestId;

			// Without a purchase intent, no buy page is shown and the invalid id keeps the request
			// untracked.
			if (pendingIntent == null) {
				Log.e(TAG, "Error with requestPurchase");
				requestId = Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;

			} else {
				Intent intent = new Intent();
				ResponseHandler.buyPageIntentResponse(pendingIntent, intent);
				requestId = response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
			}
			return requestId;
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {			
			// Failure callbacks run before the code is passed on to ResponseHandler.
			checkRequestsReponseCode(responseCode);
			ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
		}
	}

	/**
	 * Requests that we receive all prior transactions.
	 */
	class RestoreTransaction extends BillingRequest {
		long mNonce;

		public RestoreTransaction() {
			// startId 0 lets the service be stopped after this request was sent.
			super(0);
		}

		@Override
		protected long run() throws RemoteException {
			Log.i(TAG, "restore transaction run .. : "+mPPSDKApiCalled);
			mNonce = Security.generateNonce();
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong("NONCE", mNonce);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode("getPurchaseInformation", response);
			return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			// As in GetPurchaseInformation, the unused nonce is dropped.
			Security.removeNonce(mNonce);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {			
			checkRequestsReponseCode(responseCode);
			ResponseHandler.responseCodeReceived(BillingService.this, null, responseCode);			
		}
	}
}
