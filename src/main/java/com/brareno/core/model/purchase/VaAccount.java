package com.brareno.core.model.purchase;

import java.util.Date;

/**
 * Account balance. Amounts stay strings exactly as delivered, so any arithmetic needs parsing by
 * the caller.
 */
public class VaAccount {
	private long appId;
	private long memberId;
	private long accountId;
	private long appCashId;
	private String type;
	private String amtTotal;
	private String amtCash;
	private String amtPoint;
	private String amtMileage;
	private Date crtDt;
	private Date updDt;
	private String appCashName;
	private String appCashDetail;
	
	/**
	 * @return the appId
	 */
	public long getAppId() {
		return appId;
	}
	
	/**
	 * @return the memberId
	 */
	public long getMemberId() {
		return memberId;
	}
	
	/**
	 * @return the accountId
	 */
	public long getAccountId() {
		return accountId;
	}
	
	/**
	 * @return the appCashId
	 */
	public long getAppCashId() {
		return appCashId;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	
	/**
	 * @return the amtTotal
	 */
	public String getAmtTotal() {
		return amtTotal;
	}
	
	/**
	 * @return the amtCash
	 */
	public String getAmtCash() {
		return amtCash;
	}
	
	/**
	 * @return the amtPoint
	 */
	public String getAmtPoint() {
		return amtPoint;
	}
	
	/**
	 * @return the amtMileage
	 */
	public String getAmtMileage() {
		return amtMileage;
	}
	
	/**
	 * @return the crtDt
	 */
	public Date getCrtDt() {
		return crtDt;
	}
	
	/**
	 * @return the updDt
	 */
	public Date getUpdDt() {
		return updDt;
	}

	/**
	 * @return the appCashName
	 */
	public String getAppCashName() {
		return appCashName;
	}

	/**
	 * @return the appCashDetail
	 */
	public String getAppCashDetail() {
		return appCashDetail;
	}

	/**
	 * Dates, appCashName and appCashDetail are not included in this text.
	 */
	@Override
	public String toString() {
		return "VaAccount [appId=" + appId + ", memberId=" + memberId + ", accountId=" + accountId + ", appCashId=" + appCashId + ", type=" + type +
				", amtTotal=" + amtTotal + ", amtCash=" + amtCash + ", amtPoint=" + amtPoint + ", amtMileage=" + amtMileage + "]";
	}

}
