package com.brareno.ui.billing.googleplay;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.brareno.ui.internal.Consts;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Checks the purchase data that the billing service signs, against the app's public key
 * (SHA1withRSA), and keeps the nonces of the requests that expect such data. The SDK holds no
 * key: without one, no data verifies.
 */
public class Security {

	private static final String TAG = "Security";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

	/** The app's public key; the SDK holds none. */
	private static PublicKey sPublicKey;

	/**
	 * A purchase taken from verified data.
	 */
	public static class VerifiedPurchase {
		public Consts.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;

		public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId, String productId,
				String orderId, long purchaseTime, String developerPayload) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}

	public static long generateNonce() {
		long nonce = RANDOM.nextLong();
		synchronized (sKnownNonces) {
			sKnownNonces.add(nonce);
		}
		return nonce;
	}

	public static void removeNonce(long nonce) {
		synchronized (sKnownNonces) {
			sKnownNonces.remove(nonce);
		}
	}

	/**
	 * Returns the purchases in signedData when signature verifies against the app's key and the
	 * data answers a nonce that this app issued (which is then used up). Returns null otherwise.
	 * The data is JSON: {"nonce":n,"orders":[{"notificationId","orderId","productId",
	 * "purchaseTime","purchaseState","developerPayload"},...]}.
	 */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (signedData == null || TextUtils.isEmpty(signature) || sPublicKey == null) {
			Log.w(TAG, "purchase data not verified: no data, signature or key");
			return null;
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(sPublicKey);
			sig.update(signedData.getBytes("UTF-8"));
			if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.w(TAG, "signature does not match data");
				return null;
			}
			JSONObject json = new JSONObject(signedData);
			long nonce = json.optLong("nonce");
			synchronized (sKnownNonces) {
				if (!sKnownNonces.remove(nonce)) {
					Log.w(TAG, "unknown nonce: " + nonce);
					return null;
				}
			}
			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				purchases.add(new VerifiedPurchase(Consts.PurchaseState.valueOf(o.getInt("purchaseState")),
						o.optString("notificationId", null), o.getString("productId"), o.optString("orderId", null),
						o.getLong("purchaseTime"), o.optString("developerPayload", null)));
			}
			return purchases;
		} catch (Exception e) {
			Log.w(TAG, "purchase data not verified", e);
			return null;
		}
	}
}
