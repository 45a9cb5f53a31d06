/*
 * Holds one SNS access token, its service type and a secret that is never null. Static factories
 * build it from given values, from a Facebook result Bundle, or from a form-encoded Twitter
 * response. toParamMap turns the three values into request parameters.
 */
package com.brareno.core.internal.model;

import android.os.Bundle;

import com.brareno.core.internal.util.Util;
import com.brareno.core.model.SnsService;

import java.util.Map;

/**
 * 트위터의 경우 token과 tokensecret 둘다 사용합니다.
 */
public class SnsServiceToken {

  private final static String TWT_RESP_KEY_TOKEN = "oauth_token";
  private final static String TWT_RESP_KEY_SECRET = "oauth_token_secret";

  private SnsService type;
  private String token;
  private String tokenSecret;

  public SnsServiceToken(SnsService type, String token, String tokenSecret) {
    this.type = type;
    this.token = token;
    // A null secret becomes the empty string, so getTokenSecret and toParamMap never see null
    // there, though token itself may still be null.
    this.tokenSecret = tokenSecret == null ? "" : tokenSecret;
  }

  public static SnsServiceToken getChineseSNSToken(SnsService type, String token, String tokenSecret) {
    return new SnsServiceToken(type, token, tokenSecret);
  }

  public static SnsServiceToken getFBToken(Bundle bundle) {
    // Bundle.getString returns null for a missing key, which gives a token of null with an empty
    // secret.
    return new SnsServiceToken(SnsService.FB, bundle.getString("access_token"), "");
  }

  /**
   * Splits on '&' and takes text after "key=". For "oauth_token=abc&oauth_token_secret=xyz" the
   * result is token "abc" and secret "xyz". The secret key is tested first because it also starts
   * with "oauth_token"; with the order reversed, the token would become "secret=xyz". Values are
   * not URL-decoded. data must be non-null, and a part equal to a key with no '=' after it throws
   * StringIndexOutOfBoundsException.
   */
  public static SnsServiceToken getTwitterToken(String data) {
    String token = null;
    String tokenSecret = null;

    String[] odd = data.split("&");
    for (String d : odd) {
      if (d.startsWith(TWT_RESP_KEY_SECRET)) {
        tokenSecret = d.substring(TWT_RESP_KEY_SECRET.length() + 1);
      } else if (d.startsWith(TWT_RESP_KEY_TOKEN)) {
        token = d.substring(TWT_RESP_KEY_TOKEN.length() + 1);
      }
    }
    // Any missing key leaves its value null; a missing secret then becomes "" in the constructor.
    return new SnsServiceToken(SnsService.TWT, token, tokenSecret);
  }

  public String getToken() {
    return token;
  }

  public String getTokenSecret() {
    return tokenSecret;
  }

  public SnsService getType() {
    return type;
  }

  public Map<String, Object> toParamMap() {
    // type.name() throws NullPointerException when the token was built with a null type.
    return Util.newMap("extern_access_token", token, "extern_access_token_secret", tokenSecret, "sns_cd", type.name());
  }

  @Override
  public String toString() {
    return "SnsServiceToken [type=" + type + ", token=" + token + ", tokenSecret=" + tokenSecret + "]";
  }

}
