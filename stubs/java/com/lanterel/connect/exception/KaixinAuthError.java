package com.lanterel.connect.exception;

/**
 * Stand-in (see com.lanterel.connect.Kaixin): an authorization error that the Kaixin service
 * reports. The stand-in's dialog never raises one.
 */
public class KaixinAuthError extends Exception {

	private static final long serialVersionUID = 1L;
}
