package com.brareno.core.model.purchase;

import com.brareno.core.model.YN;

import java.util.Date;

/**
 * One charge entry. cash, point and mileage are kept as strings and never parsed, so malformed
 * numbers pass through unchanged.
 */
public class VaChargeHistory {
	private long accountId;
	private long achievementId;
	private long appId;
	private String cash;
	private long cashAccountHistoryId;
	private Date crtDt;
	/**
	 * YN rather than boolean; it stays null instead of N when the input omits it.
	 */
	private YN isCanceled;
	private long memberId;
	private String mileage;
	private long payId;
	private String point;
	private long productPayId;
	private String reason;
	private Date updDt;
	
	/**
	 * @return the accountId
	 */
	public long getAccountId() {
		return accountId;
	}
	
	/**
	 * @return the achievementId
	 */
	public long getAchievementId() {
		return achievementId;
	}
	
	/**
	 * @return the appId
	 */
	public long getAppId() {
		return appId;
	}
	
	/**
	 * @return the cash
	 */
	public String getCash() {
		return cash;
	}
	
	/**
	 * @return the cashAccountHistoryId
	 */
	public long getCashAccountHistoryId() {
		return cashAccountHistoryId;
	}
	
	/**
	 * @return the crtDt
	 */
	public Date getCrtDt() {
		return crtDt;
	}
	
	/**
	 * @return the isCanceled
	 */
	public YN getIsCanceled() {
		return isCanceled;
	}
	
	/**
	 * @return the memberId
	 */
	public long getMemberId() {
		return memberId;
	}
	
	/**
	 * @return the mileage
	 */
	public String getMileage() {
		return mileage;
	}
	
	/**
	 * @return the payId
	 */
	public long getPayId() {
		return payId;
	}
	
	/**
	 * @return the point
	 */
	public String getPoint() {
		return point;
	}
	
	/**
	 * @return the productPayId
	 */
	public long getProductPayId() {
		return productPayId;
	}
	
	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * @return the updDt
	 */
	public Date getUpdDt() {
		return updDt;
	}

	/**
	 * Every field appears in this text, in an order different from the declarations.
	 */
	@Override
	public String toString() {
		return "VaChargeHistory [memberId=" + memberId + ", appId=" + appId + ", accountId=" + accountId + ", cashAccountHistoryId=" + cashAccountHistoryId +
				", cash=" + cash + ", point=" + point + ", mileage=" + mileage + ", payId=" + payId + ", achievementId=" + achievementId + 
				", reason=" + reason + ", isCanceled=" + isCanceled + ", crtDt=" + crtDt + ", updDt=" + updDt + ", productPayId=" + productPayId +  "]";
	}
}
