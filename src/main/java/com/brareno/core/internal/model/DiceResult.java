/*
 * Holds a MarbleItem, a number, a retry flag with a retry count and a token, exposed only through
 * getters.
 */
package com.brareno.core.internal.model;

public class DiceResult {

	private MarbleItem item;
	private int num;
	private boolean retry;
	private int retryNum;
	private String token;
	public MarbleItem getItem() {
		return item;
	}
	public int getNum() {
		return num;
	}
	public boolean getRetry() {
		return retry;
	}
	public int getRetryNum() {
		return retryNum;
	}
	public String getToken() {
		return token;
	}

}
