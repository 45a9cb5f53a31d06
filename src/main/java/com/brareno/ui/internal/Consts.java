package com.brareno.ui.internal;

/**
 * Codes of the Market billing service. The ordinals are the ints that the service sends.
 */
public class Consts {

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * An unknown code is RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * An unknown state is CANCELED.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	/** The request id of a request that the service did not take. */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
