/*
 * Result of one leaderboard query. It carries a paged list of Ranker rows, the Leaderboard itself,
 * the board, event and period serials the query resolved to, a county id with its name, and the
 * caller's own ranking and score. It has only getters and is filled by Gson.
 */
package com.brareno.core.model;

import com.google.gson.annotations.SerializedName;

public class Scores {
	/**
	 * The payload names this list "list"; the annotation maps that key onto the more descriptive
	 * field name.
	 */
	@SerializedName("list") private PagingList<Ranker> rankers;
	private Leaderboard board;
	/**
	 * Numeric county id, paired with its display name in countyName.
	 */
	private long county;
	private String countyName;
	private long periodSrl;
	private long eventSrl;
	private long boardSrl;
	private long myRanking;
	private long myScore;
	/**
	 * Display form of myScore, matching Ranker's scoreFmt for the caller's own row.
	 */
	private String myScoreFmt;
	/**
	 * Text label for the score, kept as a plain string next to the raw numbers.
	 */
	private String unit;

	/**
	 * @return the board
	 */
	public Leaderboard getBoard() {
		return board;
	}

	/**
	 * @return the boardSrl
	 */
	public long getBoardSrl() {
		return boardSrl;
	}

	/**
	 * @return the county
	 */
	public long getCounty() {
		return county;
	}

	public String getCountyName() {
		return countyName;
	}

	/**
	 * @return the eventSrl
	 */
	public long getEventSrl() {
		return eventSrl;
	}

	/**
	 * @return the myRanking
	 */
	public long getMyRanking() {
		return myRanking;
	}

	/**
	 * @return the myScore
	 */
	public long getMyScore() {
		return myScore;
	}
	
	public String getMyScoreFmt() {
		return myScoreFmt;
	}

	/**
	 * @return the periodSrl
	 */
	public long getPeriodSrl() {
		return periodSrl;
	}

	/**
	 * @return the rankers
	 */
	public PagingList<Ranker> getRankers() {
		return rankers;
	}

	public String getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		// Omits myScoreFmt; prints rankers and board through their own toString methods.
		return "Scores [rankers=" + rankers + ", board=" + board + ", county="
				+ county + ", countyName=" + countyName + ", periodSrl="
				+ periodSrl + ", eventSrl=" + eventSrl + ", boardSrl="
				+ boardSrl + ", myRanking=" + myRanking + ", myScore="
				+ myScore + ", unit=" + unit + "]";
	}
}
