package com.brareno.core.model;

/**
 * Achievement counts and points. A new instance reads all zero.
 */
public class MemberAchvSummary {

	private long totalCount;
	private long achievedCount;
	private long totalPoint;
	private long earnedPoint;

	public long getTotalCount() {
		return totalCount;
	}

	public long getAchievedCount() {
		return achievedCount;
	}

	public long getTotalPoint() {
		return totalPoint;
	}

	public long getEarnedPoint() {
		return earnedPoint;
	}
}
