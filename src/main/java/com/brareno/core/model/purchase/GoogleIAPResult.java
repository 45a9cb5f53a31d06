/*
 * Read-only result of a Google in-app purchase: a notification id, a product id, a success flag
 * and a time value. The fields are package-private, so only code in this package can assign them
 * directly.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPResult {
	String notificationId;
	String productId;
	boolean result;
	long time;
	
	public String getNotificationId() {
		return this.notificationId;
	}
	
	public String getProductId() {
		return this.productId;
	}
	
	public boolean getResult() {
		return this.result;
	}
	
	public long getTime() {
		return this.time;
	}
}
