package com.brareno.facebook.android;

/**
 * Stand-in (see Facebook): a failure of the Facebook dialog itself, such as a page that did not
 * load. The stand-in's dialogs load no page, so it never raises one.
 */
public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
