package com.brareno.core.model;

/**
 * Best ranks among all players and among friends, with the number of players in each. A global
 * rank of 0 or less means the member has no score yet.
 */
public class MemberRankSummary {

	private int globalRank;
	private int globalTotal;
	private int friendRank;
	private int friendTotal;

	public int getGlobalRank() {
		return globalRank;
	}

	public int getGlobalTotal() {
		return globalTotal;
	}

	public int getFriendRank() {
		return friendRank;
	}

	public int getFriendTotal() {
		return friendTotal;
	}
}
