package com.brareno.core.model;

import java.io.Serializable;

/**
 * The member fields that every member-like model shares. Member.clone copies the fields declared
 * here by reflection.
 */
public class BasicMember implements Serializable {

	private static final long serialVersionUID = 3357018441452385542L;

	protected long memberId;
	protected String nickname;
	protected String profileImgUrl;

	public long getMemberId() {
		return memberId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public String toString() {
		return "BasicMember [memberId=" + memberId + ", nickname=" + nickname
				+ ", profileImgUrl=" + profileImgUrl + "]";
	}
}
