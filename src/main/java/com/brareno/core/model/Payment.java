/*
 * Holds the record of one payment as private fields with getters only. The class has no setters,
 * so nothing in its own code changes a value once the object exists.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * One in-app payment transaction. The amount is a decimal string.
 */
public class Payment {

	/**
	 * Unfilled numeric fields, such as the ids and failoverCount, read 0, while unfilled string
	 * and date fields read null, so callers must check for null.
	 */
	private long payId;
	private long appId;
	private long memberId;
	private long productId;
	private String pgCode;
	private String pgTransactionId;
	private String payCurrency;
	private String payAmount;
	private String payStatus;
	private String appReceipt;
	private int failoverCount;
	private Date crtDt;
	private Date updDt;

	public long getPayId() {
		return payId;
	}

	public long getAppId() {
		return appId;
	}

	public long getMemberId() {
		return memberId;
	}

	public long getProductId() {
		return productId;
	}

	public String getPgCode() {
		return pgCode;
	}

	public String getPgTransactionId() {
		return pgTransactionId;
	}

	public String getPayCurrency() {
		return payCurrency;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getAppReceipt() {
		return appReceipt;
	}

	public int getFailoverCount() {
		return failoverCount;
	}

	public Date getCrtDt() {
		return crtDt;
	}

	public Date getUpdDt() {
		return updDt;
	}
}
