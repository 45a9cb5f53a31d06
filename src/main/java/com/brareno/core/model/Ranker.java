/*
 * One row of a leaderboard: it inherits the member fields of BasicMember and adds a ranking, a raw
 * score, a preformatted score string and a friend flag. Scores holds a paged list of these.
 */
package com.brareno.core.model;

public class Ranker extends BasicMember {
	private static final long serialVersionUID = -1662856139855176311L;

	private long ranking;
	private long score;
	/**
	 * A separate display form of score, filled independently, so it is not derived from score
	 * here.
	 */
	private String scoreFmt;

	private YN friendYn;

	/**
	 * @return the ranking
	 */
	public long getRanking() {
		return ranking;
	}

	/**
	 * @return the score
	 */
	public long getScore() {
		return score;
	}
	
	public String getScoreFmt() {
		return scoreFmt;
	}

	/**
	 * @return the friendYn
	 */
	public YN getFriendYn() {
		return friendYn;
	}

	@Override
	public String toString() {
		// Leaves out scoreFmt and adds the BasicMember part through super.toString().
		return "Ranker [ranking=" + ranking + ", score=" + score
				+ ", friendYn=" + friendYn + ", toString()="
				+ super.toString() + "]";
	}
}
