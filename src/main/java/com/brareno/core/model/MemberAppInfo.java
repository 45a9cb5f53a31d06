package com.brareno.core.model;

import java.util.Date;

/**
 * A member's standing in one app: rank and achievement summaries and the last login.
 */
public class MemberAppInfo {

	private MemberRankSummary rankSummary;
	private MemberAchvSummary achvSummary;
	private Date lastLoginDt;

	public MemberRankSummary getRankSummary() {
		return rankSummary;
	}

	public MemberAchvSummary getAchvSummary() {
		return achvSummary;
	}

	public Date getLastLoginDt() {
		return lastLoginDt;
	}
}
