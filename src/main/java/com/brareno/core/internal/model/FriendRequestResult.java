/*
 * Holds two flags, each read through an is-getter and printed by toString; nothing here sets them,
 * so both stay false unless assigned from outside.
 */
package com.brareno.core.internal.model;

public class FriendRequestResult {
    private boolean result; /* 요청 성공여부 */
    private boolean autoAccept; /* 자동승인 여부 */

	public boolean isAutoAccept() {
		return autoAccept;
	}
	public boolean isResult() {
		return result;
	}
	@Override
	public String toString() {
		return "FriendRequestResult ( result = " + result + "    autoAccept = " + autoAccept + "     )";
	}
}
