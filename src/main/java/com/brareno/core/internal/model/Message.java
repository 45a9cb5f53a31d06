package com.brareno.core.internal.model;

import java.util.Date;

/**
 * One message between the member and a friend; receive is true when the friend sent it.
 */
public class Message {

	private boolean receive;
	private String messageContent;
	private String appTitle;
	private Date crtDt;

	public boolean isReceive() {
		return receive;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public String getAppTitle() {
		return appTitle;
	}

	public Date getCrtDt() {
		return crtDt;
	}
}
