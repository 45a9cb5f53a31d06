package com.brareno.core.model.purchase;

import java.util.Date;

/**
 * A purchase record. Only product has a setter, so it can be attached after the rest is filled.
 * productId is held separately and is not checked against product.
 */
public class PurchaseResultLog {
	private long appId;
	private long buyId;
	private Date crtDt;
	private Date endDt;
	private long memberId;
	private long payId;
	private AppProduct product;
	private long productId;
	private long remainCount;
	private Date startDt;
	private Date updDt;
	
	/**
	 * @return the appId
	 */
	public long getAppId() {
		return appId;
	}

	/**
	 * @return the buyId
	 */
	public long getBuyId() {
		return buyId;
	}

	/**
	 * @return the crtDt
	 */
	public Date getCrtDt() {
		return crtDt;
	}

	/**
	 * @return the endDt
	 */
	public Date getEndDt() {
		return endDt;
	}

	/**
	 * @return the memberId
	 */
	public long getMemberId() {
		return memberId;
	}

	/**
	 * @return the payId
	 */
	public long getPayId() {
		return payId;
	}

	/**
	 * @return the product
	 */
	public AppProduct getProduct() {
		return product;
	}

	/**
	 * @return the productId
	 */
	public long getProductId() {
		return productId;
	}

	/**
	 * @return the remainCount
	 */
	public long getRemainCount() {
		return remainCount;
	}

	/**
	 * @return the startDt
	 */
	public Date getStartDt() {
		return startDt;
	}

	/**
	 * @return the updDt
	 */
	public Date getUpdDt() {
		return updDt;
	}

	public void setProduct(AppProduct product) {
		this.product = product;
	}

	/**
	 * Includes the nested product's own toString text.
	 */
	@Override
	public String toString() {
		return "PurchaseResultLog [appId=" + appId + ", memberId=" + memberId
				+ ", productId=" + productId + ", product=" + product
				+ ", payId=" + payId + ", buyId=" + buyId + ", crtDt=" + crtDt
				+ ", updDt=" + updDt + ", startDt=" + startDt + ", endDt="
				+ endDt + ", remainCount=" + remainCount + "]";
	}
}
