/*
 * Read-only holder for a payment card transaction result: charged, confirmed and real amounts,
 * card number and status, balance fields, a numeric result code and a status message. No method in
 * the class assigns a field, so a plain new instance returns null for every string and 0 for
 * r1Code.
 */
package com.brareno.core.internal.model;

public class YeePayResult {

  private String p3Amt;
  private String p4Frpid;
  private String p5Cardno;
  private String p6Confirmamount;
  private String p7Realamount;
  private String p8Cardstatus;
  private String pbBalanceamt;
  private String pcBalanceact;
  /**
   * The only numeric field; every amount is kept as a String, so callers must parse amounts before
   * doing arithmetic.
   */
  private long r1Code;
  private String statusmsg;

  public String getP3Amt() {
    return p3Amt;
  }

  public String getP4Frpid() {
    return p4Frpid;
  }

  public String getP5Cardno() {
    return p5Cardno;
  }

  public String getP6Confirmamount() {
    return p6Confirmamount;
  }

  public String getP7Realamount() {
    return p7Realamount;
  }

  public String getP8Cardstatus() {
    return p8Cardstatus;
  }

  public String getPbBalanceamt() {
    return pbBalanceamt;
  }

  public String getPcBalanceact() {
    return pcBalanceact;
  }

  public long getR1Code() {
    return r1Code;
  }

  public String getStatusmsg() {
    return statusmsg;
  }

  @Override
  public String toString() {
    // The labels use underscore forms such as p3_Amt and r1_Code instead of the field names, which
    // matters when matching log output to fields.
    return "YeePayResult [statusMsg=" + statusmsg + ", r1_Code=" + r1Code + ", p8_cardStatus="
        + p8Cardstatus + ", p3_Amt=" + p3Amt + ", p4_FrpId=" + p4Frpid + ", p5_CardNo=" + p5Cardno
        + ", p6_confirmAmount=" + p6Confirmamount + ", p7_realAmount=" + p7Realamount
        + ", pb_BalanceAmt=" + pbBalanceamt + ", pc_BalanceAct=" + pcBalanceact + "]";
  }

}
