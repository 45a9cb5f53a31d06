/*
 * Virtual-cash product, type VCASH, built from a string map like AppProduct. generateFromMap runs
 * setFromMap, which reads the shared ProductBase keys first, then the cash, mileage and point
 * strings and a numeric payAppCashId. The three amounts are kept as received, so any text passes
 * through unchecked. Only payAppCashId is parsed, and it throws NumberFormatException on a
 * non-numeric value.
 */
package com.brareno.core.model.purchase;

import java.io.Serializable;
import java.util.HashMap;

public class VaProduct extends ProductBase implements Serializable {
	private static final long serialVersionUID = 5259159355733714678L;

	/**
	 * Factory: creates an empty product and fills it, so the result reflects only keys present in
	 * m.
	 */
	static public VaProduct generateFromMap(HashMap<String, String> m) {
		VaProduct p = new VaProduct();
		p.setFromMap(m);
		return p;
	}
	
	
	/**
	 * cash, mileage and point stay strings: setFromMap copies them without parsing, and they are
	 * null when absent.
	 */
	private String cash;
	private String mileage;
	private long payAppCashId;
	private String point;

	/**
	 * Returns the inherited appCashId that ProductBase.setFromMap read from "app_cash_id"; it is
	 * separate from payAppCashId.
	 */
	@Override
	public long getAppCashId() {
		return appCashId;
	}

	public String getCash() {
		return cash;
	}

	public String getMileage() {
		return mileage;
	}

	public long getPayAppCashId() {
		return payAppCashId;
	}

	public String getPoint() {
		return point;
	}

	@Override
	public ProductType getProductType() {
		return ProductType.VCASH;
	}

	@Override
	protected void setFromMap(HashMap<String, String> m) {
		// The base keys must load first so the shared fields exist before the VCASH-only ones are
		// added.
		super.setFromMap(m);
		this.cash = m.get("cash");
		this.mileage = m.get("mileage");
		this.point = m.get("point");
		// This key is camelCase, unlike the snake_case keys the base class reads, so the map must
		// use this exact spelling; without it the value is -1.
		this.payAppCashId = m.containsKey("payAppCashId") ? Long.parseLong(m.get("payAppCashId")) : -1;
	}

	@Override
	public String toString() {
		// Includes the sale window and standard and sale prices that AppProduct's toString leaves
		// out.
		return "VaProduct [appCashId=" + appCashId + ", cash=" + cash + ", point=" + point + ", mileage=" + mileage + ", payAppCashId=" + payAppCashId + ", payType=" + payType + ", onSale=" + onSale
				+ ", saleStartDt=" + saleStartDt + ", saleEndDt=" + saleEndDt + ", stdPriceOrg=" + stdPriceOrg + ", stdPriceVat=" + stdPriceVat + ", salePriceOrg=" + salePriceOrg + ", salePriceVat="
				+ salePriceVat + ", currency=" + currency + ", appId=" + appId + ", productId=" + productId + ", priceVat=" + priceVat + ", priceOrg=" + priceOrg + ", productName=" + productName
				+ ", productDetail=" + productDetail + ", displayYn=" + displayYn + ", inappId=" + inappId + ", productCategory=" + productCategory + "]";
	}

}
