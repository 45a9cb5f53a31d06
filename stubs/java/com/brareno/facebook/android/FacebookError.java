package com.brareno.facebook.android;

/**
 * Stand-in (see Facebook): an error that the Facebook service reports, with its code; 4001 means
 * the user refused.
 */
public class FacebookError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int mErrorCode;

	public FacebookError(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
