/*
 * Product of type APP built from a string-to-string map. generateFromMap creates an empty instance
 * and calls setFromMap, which first lets ProductBase read the shared keys and then reads use_count
 * and use_period. An absent key gives -1. A key that is present must hold a parsable number, or
 * the parse throws NumberFormatException.
 */
package com.brareno.core.model.purchase;

import java.io.Serializable;
import java.util.HashMap;

public class AppProduct extends ProductBase implements Serializable {

	private static final long serialVersionUID = -7742518219675672727L;

	/**
	 * Factory: the no-arg constructor leaves all fields at their defaults, so setFromMap must run
	 * before the object is usable.
	 */
	static public AppProduct generateFromMap(HashMap<String, String> m) {
		AppProduct p = new AppProduct();
		p.setFromMap(m);
		return p;
	}
	
	private long useCount;
	private int usePeriod;

	@Override
	public ProductType getProductType() {
		return ProductType.APP;
	}

	public long getUseCount() {
		return useCount;
	}

	public int getUsePeriod() {
		return usePeriod;
	}

	@Override
	protected void setFromMap(HashMap<String, String> m) {
		// Calling super first fills every shared ProductBase field before the two app-only fields.
		super.setFromMap(m);
		// Example: {"use_count":"3"} gives useCount 3 and usePeriod -1. A present key mapped to
		// null also throws, since parseLong(null) raises NumberFormatException.
		this.useCount = m.containsKey("use_count") ? Long.parseLong(m.get("use_count")) : -1;
		this.usePeriod = m.containsKey("use_period") ? Integer.parseInt(m.get("use_period")) : -1;
	}

	@Override
	public String toString() {
		// Lists the app-only counters first, then the shared ProductBase fields.
		return "AppProduct [usePeriod=" + usePeriod + ", useCount=" + useCount + ", payType=" + payType + ", useType=" + useType + ", currency=" + currency + ", appId=" + appId + ", productId="
				+ productId + ", priceVat=" + priceVat + ", priceOrg=" + priceOrg + ", productName=" + productName + ", productDetail=" + productDetail + ", displayYn=" + displayYn + ", appCashId="
				+ appCashId + ", inappId=" + inappId + ", productCategory=" + productCategory + "]";
	}
}
