package com.brareno.core.exception;

/**
 * The access token is no longer valid (result code 120); the member is logged out. It is not an
 * ApiFailException, so scores and achievements that failed with it stay queued and are sent
 * again after the next login.
 */
public class TokenExpiredException extends PPException {

	private static final long serialVersionUID = -5204459391052938744L;

	public TokenExpiredException(String message) {
		super(message);
	}
}
