/*
 * Read-only holder for one item: app, app cash, item and product ids, title, description, image
 * path, a point value, a product type and an attached VaProduct.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.purchase.VaProduct;

public class MarbleItem {
	private long appCashId;
	private long appId;
	private String descr;
	private String imgPath;
	private long itemId;
	/**
	 * Unlike App's int point, this point is a String, so any arithmetic on it needs parsing first.
	 */
	private String point;
	private VaProduct product;
	private long productId;
	private String productType;
	private String title;
	public long getAppCashId() {
		return appCashId;
	}
	public long getAppId() {
		return appId;
	}
	public String getDescr() {
		return descr;
	}
	public String getImgPath() {
		return imgPath;
	}
	public long getItemId() {
		return itemId;
	}
	public String getPoint() {
		return point;
	}
	public VaProduct getProduct() {
		return product;
	}
	public long getProductId() {
		return productId;
	}
	public String getProductType() {
		return productType;
	}
	public String getTitle() {
		return title;
	}

}
