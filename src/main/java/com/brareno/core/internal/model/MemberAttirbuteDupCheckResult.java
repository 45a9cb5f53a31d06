package com.brareno.core.internal.model;

/**
 * The server's verdict on a proposed email or nickname (the value is its name as a string).
 */
public enum MemberAttirbuteDupCheckResult {
	AVAILABLE, DUPLICATE, INVALID, NGWORD
}
