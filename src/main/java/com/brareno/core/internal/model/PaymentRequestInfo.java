/*
 * Holds the state of one payment request (member, result, pay type and status, quota flags,
 * product, transaction and recipient) so it can be passed between Android components as a
 * Parcelable or stored through Java serialization. Callers fill it with setters after the empty
 * constructor. writeToParcel writes the fields in a fixed order, and CREATOR rebuilds an instance
 * through the private Parcel constructor, which reads them back in that same order. Strings and
 * longs go first, then every object field through Java serialization.
 */
package com.brareno.core.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.ProductBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PaymentRequestInfo implements Parcelable, Serializable {

  /**
   * Fixed so that Java serialization of this class stays compatible; changing it makes earlier
   * serialized forms fail to read with InvalidClassException.
   */
  private static final long serialVersionUID = -2271850928527535324L;

  /**
   * Android looks up this public static field to rebuild instances from a Parcel, and newArray
   * supplies typed arrays of the requested size.
   */
  public static final Parcelable.Creator<PaymentRequestInfo> CREATOR =
      new Parcelable.Creator<PaymentRequestInfo>() {
        public PaymentRequestInfo createFromParcel(Parcel in) {
          return new PaymentRequestInfo(in);
        }

        public PaymentRequestInfo[] newArray(int size) {
          return new PaymentRequestInfo[size];
        }
      };

  /**
   * Named values for the result field; nothing in this class checks that result holds one of them.
   */
  public final static String RESULT_NOTEXIST = "NOTEXIST";
  public final static String RESULT_EXIST = "EXIST";
  public final static String RESULT_INVALID = "INVALID";

  private Member member;
  private String result;
  private String payType;
  private String payStatus;
  private YN quotaMember;
  private YN quotaApp;
  /**
   * Declared as HashMap rather than Map so the value can go through writeSerializable and come
   * back with a matching cast.
   */
  private HashMap<String, YN> quotaPayType;
  private String gameAuth;
  private long productId;
  private String transactionId;
  private HashMap<String, String> quotaType;
  private String appName;
  private ProductBase product;
  private long toMemberId;
  private HashMap<String, String> paymentRequestFingerprint;

  /**
   * Leaves every object field null and both longs at 0 until the setters fill them.
   */
  public PaymentRequestInfo() {

  }

  /**
   * A Parcel is read in sequence with no field names, so this order must match writeToParcel
   * exactly; moving one read shifts every later value and makes the casts below fail or fill the
   * wrong fields.
   */
  private PaymentRequestInfo(Parcel in) {
    result = in.readString();
    payType = in.readString();
    payStatus = in.readString();
    transactionId = in.readString();
    appName = in.readString();
    gameAuth = in.readString();
    toMemberId = in.readLong();
    productId = in.readLong();
    // Each object comes back through Java deserialization, so Member, YN, ProductBase and every
    // map value must be Serializable; a null that was written reads back as null.
    member = (Member) in.readSerializable();
    quotaMember = (YN) in.readSerializable();
    quotaApp = (YN) in.readSerializable();
    quotaPayType = (HashMap<String, YN>) in.readSerializable();
    quotaType = (HashMap<String, String>) in.readSerializable();
    product = (ProductBase) in.readSerializable();
    paymentRequestFingerprint = (HashMap<String, String>) in.readSerializable();
  }

  @Override
  public int describeContents() {
    // Zero means the written contents hold no file descriptors.
    return 0;
  }

  public String getAppName() {
    return appName;
  }

  public String getGameAuth() {
    return gameAuth;
  }

  public Member getMember() {
    return member;
  }

  public String getPayStatus() {
    return payStatus;
  }

  public String getPayType() {
    return payType;
  }

  public HashMap<String, String> getPaymentRequestFingerprint() {
    return paymentRequestFingerprint;
  }

  public ProductBase getProduct() {
    return product;
  }

  public long getProductId() {
    return productId;
  }

  public YN getQuotaApp() {
    return quotaApp;
  }

  public YN getQuotaMember() {
    return quotaMember;
  }

  /**
   * Returns the stored map itself typed as Map, so changes made through it change this object.
   */
  public Map<String, YN> getQuotaPayType() {
    return quotaPayType;
  }

  public HashMap<String, String> getQuotaType() {
    return quotaType;
  }

  public String getResult() {
    return result;
  }

  public long getToMemberId() {
    return toMemberId;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setGameAuth(String gameAuth) {
    this.gameAuth = gameAuth;
  }

  public void setMember(Member member) {
    this.member = member;
  }

  public void setPayStatus(String payStatus) {
    this.payStatus = payStatus;
  }

  public void setPayType(String payType) {
    this.payType = payType;
  }

  public void setPaymentRequestFingerprint(HashMap<String, String> paymentRequestFingerprint) {
    this.paymentRequestFingerprint = paymentRequestFingerprint;
  }


  public void setProduct(ProductBase product) {
    this.product = product;
  }

  public void setProductId(long productId) {
    this.productId = productId;
  }

  public void setQuotaApp(YN quotaApp) {
    this.quotaApp = quotaApp;
  }


  public void setQuotaMember(YN quotaMember) {
    this.quotaMember = quotaMember;
  }

  public void setQuotaPayType(HashMap<String, YN> quotaPayType) {
    this.quotaPayType = quotaPayType;
  }

  /**
   * The only way to set toMemberId; it stays 0 otherwise.
   */
  public void setToMemeberId(long memberId) {
    this.toMemberId = memberId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  @Override
  public String toString() {
    // Calls toString on member, product and the maps, so the text depends on those types; null
    // fields print as null.
    return "PaymentRequestInfo [member=" + member + ", result=" + result + ", payType=" + payType
        + ", payStatus=" + payStatus + ", quotaMember=" + quotaMember + ", quotaApp=" + quotaApp
        + ", quotaPayType=" + quotaPayType + ", gameAuth=" + gameAuth + ", productId=" + productId
        + ", transactionId=" + transactionId + ", quotaType=" + quotaType + ", appName=" + appName
        + ", product=" + product + ", paymentRequestFingerprint=" + paymentRequestFingerprint
        + "]";
  }

  /**
   * The flags argument is ignored. The write order here defines the layout that the Parcel
   * constructor reads.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(result);
    dest.writeString(payType);
    dest.writeString(payStatus);
    dest.writeString(transactionId);
    dest.writeString(appName);
    dest.writeString(gameAuth);
    dest.writeLong(toMemberId);
    dest.writeLong(productId);
    // writeSerializable runs Java serialization for each object; a value that cannot be
    // serialized, including one inside a map, makes the write fail with an exception.
    dest.writeSerializable(member);
    dest.writeSerializable(quotaMember);
    dest.writeSerializable(quotaApp);
    dest.writeSerializable(quotaPayType);
    dest.writeSerializable(quotaType);
    dest.writeSerializable(product);
    dest.writeSerializable(paymentRequestFingerprint);
  }

}
