/*
 * Plain holder for one product's catalog record: name, category and detail, prices kept as
 * strings, a sale window, display and sale flags, use count and period, and related app and cash
 * ids. Every field has a getter, but transactionId is the only one with a setter. The protected
 * fields can be assigned by subclasses or by classes in this package, while the private ones such
 * as cash, useCount or updDt are written by no method shown here.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.util.Date;

public class ProductModel {

  private String cash;
  private Date crtDt;
  protected String currency;
  protected YN displayYn;
  protected String inappId;
  private String mileage;
  private String point;
  /**
   * Prices are strings, so arithmetic or ordering needs parsing first; compared as text, "1000"
   * sorts before "900".
   */
  protected String priceOrg;
  protected String priceVat;
  protected String productCategory;
  protected String productDetail;
  /**
   * A primitive long, so an unset id reads as 0 rather than null.
   */
  protected long productId;
  protected String productName;
  protected String salePriceOrg;
  protected String salePriceVat;
  protected String stdPriceOrg;
  protected String stdPriceVat;
  private Date updDt;
  private long useCount;
  private int usePeriod;
  protected String useType;
  protected long appId;
  protected long appCashId;
  /**
   * Date is mutable and the getters return the stored instance, so a caller that changes it also
   * changes this model.
   */
  protected Date saleStartDt;
  protected String payType;
  protected Date saleEndDt;
  protected YN boDisplayYn;
  private long payAppCashId;
  protected YN onSale;
  private String transactionId;

  /**
   * Leaves object fields null and numeric fields at 0.
   */
  public ProductModel() {}

  public long getAppCashId() {
    return appCashId;
  }

  public long getAppId() {
    return appId;
  }

  public YN getBoDisplayYn() {
    return boDisplayYn;
  }

  public String getCash() {
    return cash;
  }

  public Date getCrtDt() {
    return crtDt;
  }

  public String getCurrency() {
    return currency;
  }

  public YN getDisplayYn() {
    return displayYn;
  }

  public String getInappId() {
    return inappId;
  }

  public String getMileage() {
    return mileage;
  }

  public YN getOnSale() {
    return onSale;
  }

  public long getPayAppCashId() {
    return payAppCashId;
  }

  public String getPayType() {
    return payType;
  }

  public String getPoint() {
    return point;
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

  public long getUseCount() {
    return useCount;
  }

  public int getUsePeriod() {
    return usePeriod;
  }

  public String getUseType() {
    return useType;
  }

  /**
   * The only setter, which lets a transaction id be attached to an existing product record.
   */
  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

}
