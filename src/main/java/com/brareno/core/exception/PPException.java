package com.brareno.core.exception;

/**
 * Base of the SDK's failures. Unchecked, because response handlers that declare no checked
 * exception throw it.
 */
public class PPException extends RuntimeException {

	private static final long serialVersionUID = 4416231862417354417L;

	public PPException() {
		super();
	}

	public PPException(String message) {
		super(message);
	}

	public PPException(Throwable cause) {
		super(cause);
	}
}
