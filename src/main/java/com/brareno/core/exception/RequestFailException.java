package com.brareno.core.exception;

import org.apache.http.StatusLine;

/**
 * The HTTP exchange failed with a status other than 200. The message is the status line.
 */
public class RequestFailException extends PPException {

	private static final long serialVersionUID = 6052711208154316287L;

	public final StatusLine statusLine;

	public RequestFailException(StatusLine statusLine) {
		super(String.valueOf(statusLine));
		this.statusLine = statusLine;
	}
}
