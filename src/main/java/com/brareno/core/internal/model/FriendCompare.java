package com.brareno.core.internal.model;

import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;

import java.util.List;

/**
 * The member against one friend in one app: both ranks and each achievement's state for both.
 * compareResult is above 0 when the member leads, below 0 when the friend does, 0 for a tie.
 */
public class FriendCompare {

	private String memberNickname;
	private String friendNickname;
	private String friendProfileImgUrl;
	private int myRank;
	private int friendRank;
	private int rankTotal;
	private int compareResult;
	private List<AchievementCompare> achvs;

	public String getMemberNickname() {
		return memberNickname;
	}

	public String getFriendNickname() {
		return friendNickname;
	}

	public String getFriendProfileImgUrl() {
		return friendProfileImgUrl;
	}

	public int getMyRank() {
		return myRank;
	}

	public int getFriendRank() {
		return friendRank;
	}

	public int getRankTotal() {
		return rankTotal;
	}

	public int getCompareResult() {
		return compareResult;
	}

	public List<AchievementCompare> getAchvs() {
		return achvs;
	}

	/**
	 * An achievement with the member's state (doneYn) and the friend's (friendDoneYn).
	 */
	public static class AchievementCompare extends Achievement {

		private static final long serialVersionUID = 5528302297712816318L;

		private YN friendDoneYn;

		public YN getFriendDoneYn() {
			return friendDoneYn;
		}
	}
}
