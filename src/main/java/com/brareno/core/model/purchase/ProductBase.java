/*
 * Base class for purchasable products, holding the fields shared by AppProduct and VaProduct: ids,
 * price strings, currency, display and sale flags, sale dates and a transaction id. Subclasses
 * supply getProductType and add their own fields by overriding setFromMap and calling this version
 * first. Each subclass's generateFromMap builds an instance and runs setFromMap, so fields that
 * setFromMap doesn't assign stay at their defaults unless set another way. Prices are kept as
 * strings exactly as received, with no numeric parsing.
 */
package com.brareno.core.model.purchase;

import com.brareno.core.model.YN;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public abstract class ProductBase implements Serializable {
	private static final long serialVersionUID = -7050545857423191551L;

	/**
	 * Each constant carries a lowercase text code, "app" or "vcash", in productPayType, for
	 * callers that need the type as a string.
	 */
	public enum ProductType {
		APP("app"), VCASH("vcash");
		
		public final String productPayType;
		private ProductType(String productPayType) {
			this.productPayType = productPayType;
		}
	}

	/**
	 * Fields left protected are read directly by subclasses' toString methods; the private ones
	 * are reached only through getters.
	 */
	protected long appCashId;
	protected long appId;
	protected YN boDisplayYn;
	private Date crtDt;
	protected String currency;
	protected YN displayYn;
	protected String inappId;
	protected YN onSale;
	protected String payType;
	protected String priceOrg;
	protected String priceVat;
	protected String productCategory;
	protected String productDetail;
	protected long productId;
	protected String productName;
	protected Date saleEndDt;
	protected String salePriceOrg;
	protected String salePriceVat;
	protected Date saleStartDt;
	protected String stdPriceOrg;
	protected String stdPriceVat;
	/**
	 * The only field with a public setter, so it can be replaced after the map is loaded.
	 */
	private String transactionId;
	private Date updDt;
	protected String useType;

	/**
	 * AppProduct returns APP and VaProduct returns VCASH, so callers can branch on the type
	 * without instanceof.
	 */
	public abstract ProductType getProductType();

	public long getAppCashId() {
		return this.appCashId;
	}

	public long getAppId() {
		return this.appId;
	}

	public YN getBoDisplayYn() {
		return this.boDisplayYn;
	}

	public Date getCrtDt() {
		return this.crtDt;
	}

	public String getCurrency() {
		return this.currency;
	}

	public YN getDisplayYn() {
		return this.displayYn;
	}

	public String getInappId() {
		return this.inappId;
	}

	public YN getOnSale() {
		return this.onSale;
	}

	public String getPayType() {
		return payType;
	}

	public String getPriceOrg() {
		return priceOrg;
	}

	public String getPriceVat() {
		return priceVat;
	}

	public String getProductCategory() {
		return productCategory;
	}
	
	public String getProductDetail() {
		return productDetail;
	}

	public long getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public Date getSaleEndDt() {
		return saleEndDt;
	}

	public String getSalePriceOrg() {
		return salePriceOrg;
	}

	public String getSalePriceVat() {
		return salePriceVat;
	}

	public Date getSaleStartDt() {
		return saleStartDt;
	}

	public String getStdPriceOrg() {
		return stdPriceOrg;
	}

	public String getStdPriceVat() {
		return stdPriceVat;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public Date getUpdDt() {
		return updDt;
	}

	public String getUseType() {
		return useType;
	}

	/**
	 * Reads fixed snake_case keys. Numeric ids become -1 when their key is absent, YN flags become
	 * YN.N, and strings become null. The dates crtDt, updDt, saleStartDt and saleEndDt are not
	 * read here.
	 */
	protected void setFromMap(HashMap<String, String> m) {
		// Example: {"product_id":"42"} gives 42, and no product_id gives -1; a non-numeric value
		// throws NumberFormatException and stops the whole load.
		this.productId = m.containsKey("product_id") ? Long.parseLong(m.get("product_id")) : -1;
		this.productName = m.get("product_name");
		this.appCashId = m.containsKey("app_cash_id") ? Long.parseLong(m.get("app_cash_id")) : -1;
		this.appId = m.containsKey("app_id") ? Long.parseLong(m.get("app_id")) : -1;
		this.currency = m.get("currency");
		// A present value must exactly match a YN constant name; other text makes YN.valueOf throw
		// IllegalArgumentException, and a null value throws NullPointerException.
		this.displayYn = m.containsKey("display_yn") ? YN.valueOf(m.get("display_yn")) : YN.N;
		this.boDisplayYn = m.containsKey("bo_display_yn") ? YN.valueOf(m.get("bo_display_yn")) : YN.N;
		this.inappId = m.get("inapp_id");
		this.priceOrg = m.get("price_org");
		this.priceVat = m.get("price_vat");
		this.productCategory = m.get("product_category");
		this.productDetail = m.get("product_detail");

		// The map key "tid" fills transactionId, unlike the other keys, which mirror their field
		// names.
		this.transactionId = m.get("tid");
		this.payType = m.get("pay_type");
		this.useType = m.get("use_type");
		// on_sale follows the same rule as the display flags: absent means YN.N.
		this.onSale = m.containsKey("on_sale") ? YN.valueOf(m.get("on_sale")) : YN.N;
		this.stdPriceOrg = m.get("std_price_org");
		this.stdPriceVat = m.get("std_price_vat");
		this.salePriceOrg = m.get("sale_price_org");
		this.salePriceVat = m.get("sale_price_vat");
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

}
