/*
 * Checked exception for purchase-state failures, carrying an optional numeric error code alongside
 * the message.
 */
package com.brareno.ui.billing.googleplay;

public class PurchaseStateChangeException extends Exception {
	
	public static final int ERR_ALREADY_PURCHASE_ITEM = 1234;
	public static final int ERR_HAS_NO_VERIFIED_ITEM = 1132;		// 로컬 검증에 없음
	public static final int ERR_HAS_NO_VERIFIED_ITEM_FROM_SERVER = 1256;	// 서버 검증 실패
	
	private static final long serialVersionUID = 1288524254068872597L;
	/**
	 * Stays 0 when built with a constructor that takes no code, so 0 means no code was given.
	 */
	private int errorCode;
	
	public PurchaseStateChangeException() {
		super();
	}
	
	public PurchaseStateChangeException(int errCode) {
		super();
		this.errorCode = errCode;
	}

	public PurchaseStateChangeException(int errCode, String detailMessage) {
		super(detailMessage);
		this.errorCode = errCode;
	}

	public PurchaseStateChangeException(String detailMessage) {
		super(detailMessage);
	}
	
	public int getErrCode() {
		return errorCode;
	}
}
