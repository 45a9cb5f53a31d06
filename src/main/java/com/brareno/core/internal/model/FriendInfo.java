/*
 * Pairs a Friend with a MemberAchvSummary; Gson's SerializedName maps the JSON keys "member" and
 * "achv_summary" onto the two fields.
 */
package com.brareno.core.internal.model;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;

public class FriendInfo {
	/**
	 * friend has package access, unlike achv, so other classes in this package can read it without
	 * the getter.
	 */
	@SerializedName("member")
    Friend friend;

	@SerializedName("achv_summary")
	private MemberAchvSummary achv;

	public MemberAchvSummary getAchv() {
		return achv;
	}
	public Friend getFriend() {
		return friend;
	}
	public void setAchv(MemberAchvSummary achv) {
		this.achv = achv;
	}
	public void setFriend(Friend friend) {
		this.friend = friend;
	}

	@Override
	public String toString() {
		return "FriendInfo [friend=" + friend + ", achv=" + achv + "]";
	}
}
