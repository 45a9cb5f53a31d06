/*
 * Mutable record of one social-network account linked to a member: service code, user serial,
 * name, email, profile image URL, access token and secret, mapping flag, status code, and
 * creation, update and refresh times. It has only the default constructor and one setter per
 * field, so a caller builds it field by field.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.util.Date;

public class SnsRegInfo {

  /**
   * Stored as plain Strings and returned as they are; the class does no encoding or masking.
   */
  private String accessToken;
  private String accessTokenSecret;
  /**
   * The Date getters and setters share the caller's instance, so changing that Date later changes
   * this record.
   */
  private Date crtDt;
  private YN mappedYn;
  /**
   * A primitive long, so an unlinked or unset member reads as 0.
   */
  private long memberId;
  private Date refreshDt;
  private String snsCd;
  private String snsEmail;
  private String snsName;
  private String snsProfileImgUrl;
  private String snsUserSrl;
  private String statusCd;
  private Date updDt;

  /**
   * Starts with object fields null and memberId at 0.
   */
  public SnsRegInfo() {}

  public String getAccessToken() {
    return accessToken;
  }

  public String getAccessTokenSecret() {
    return accessTokenSecret;
  }

  public Date getCrtDt() {
    return crtDt;
  }

  public YN getMappedYn() {
    return mappedYn;
  }

  public long getMemberId() {
    return memberId;
  }

  public Date getRefreshDt() {
    return refreshDt;
  }

  public String getSnsCd() {
    return snsCd;
  }

  public String getSnsEmail() {
    return snsEmail;
  }

  public String getSnsName() {
    return snsName;
  }

  public String getSnsProfileImgUrl() {
    return snsProfileImgUrl;
  }

  public String getSnsUserSrl() {
    return snsUserSrl;
  }

  public String getStatusCd() {
    return statusCd;
  }

  public Date getUpdDt() {
    return updDt;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public void setAccessTokenSecret(String accessTokenSecret) {
    this.accessTokenSecret = accessTokenSecret;
  }

  public void setCrtDt(Date crtDt) {
    this.crtDt = crtDt;
  }

  public void setMappedYn(YN mappedYn) {
    this.mappedYn = mappedYn;
  }

  public void setMemberId(long memberId) {
    this.memberId = memberId;
  }

  public void setRefreshDt(Date refreshDt) {
    this.refreshDt = refreshDt;
  }

  public void setSnsCd(String snsCd) {
    this.snsCd = snsCd;
  }

  public void setSnsEmail(String snsEmail) {
    this.snsEmail = snsEmail;
  }

  public void setSnsName(String snsName) {
    this.snsName = snsName;
  }

  public void setSnsProfileImgUrl(String snsProfileImgUrl) {
    this.snsProfileImgUrl = snsProfileImgUrl;
  }

  public void setSnsUserSrl(String snsUserSrl) {
    this.snsUserSrl = snsUserSrl;
  }

  public void setStatusCd(String statusCd) {
    this.statusCd = statusCd;
  }

  public void setUpdDt(Date updDt) {
    this.updDt = updDt;
  }

  /**
   * Leaves out accessToken and accessTokenSecret, so printing this object does not show them;
   * every other field appears, with null printed as null.
   */
  @Override
  public String toString() {
    return "SnsRegInfo [snsCd=" + snsCd + ", memberId=" + memberId + ", statusCd=" + statusCd
        + ", snsUserSrl=" + snsUserSrl + ", snsName=" + snsName + ", snsEmail=" + snsEmail
        + ", mappedYn=" + mappedYn + ", snsProfileImgUrl=" + snsProfileImgUrl + ", refreshDt="
        + refreshDt + ", updDt=" + updDt + ", crtDt=" + crtDt + "]";
  }

}
