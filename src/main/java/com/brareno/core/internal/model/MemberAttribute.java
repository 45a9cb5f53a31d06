package com.brareno.core.internal.model;

/**
 * The account attributes a member can set, check and change.
 */
public enum MemberAttribute {
	EMAIL, NICKNAME, PASSWORD
}
