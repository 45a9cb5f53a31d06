package com.brareno.core.exception;

/**
 * The request did not finish in time, or its connection timed out (the cause).
 */
public class TimeoutException extends PPException {

	private static final long serialVersionUID = -1797346398211440523L;

	public TimeoutException() {
		super();
	}

	public TimeoutException(Throwable cause) {
		super(cause);
	}
}
