/*
 * Holds an in-app product id and a developer payload for a Google in-app purchase request. Both
 * come from the two-argument constructor; the no-arg constructor leaves them null.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPRequest {
	private String inappId;
	private String payload;
	
	public GoogleIAPRequest() {}
	
	/**
	 * The getters use the parameter names, not the shorter field names inappId and payload.
	 */
	public GoogleIAPRequest(String inAppProductId, String developerPayload) {
		this.inappId = inAppProductId;
		this.payload = developerPayload;
	}
	
	public String getDeveloperPayload() {
		return this.payload;
	}
	
	public String getInAppProductId() {
		return this.inappId;
	}
}
