/*
 * Serializable carrier for one SNS posting: the content bundle, the target service and an int
 * request code. The fields are package-private, so classes in this package can set them directly
 * as well as through the setters.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;

import java.io.Serializable;

public class SnsPostingParams implements Serializable {

  /**
   * Serializing requires SnsBundle and SnsService to be Serializable as well; otherwise it fails
   * with NotSerializableException.
   */
  private static final long serialVersionUID = -6577013289716328066L;

  SnsBundle bundle;
  int reqCode;
  SnsService svc;

  public SnsBundle getBundle() {
    return bundle;
  }

  public int getReqCode() {
    return reqCode;
  }

  public SnsService getSvc() {
    return svc;
  }

  public void setBundle(SnsBundle bundle) {
    this.bundle = bundle;
  }

  public void setReqCode(int reqCode) {
    this.reqCode = reqCode;
  }

  public void setSvc(SnsService svc) {
    this.svc = svc;
  }
}
