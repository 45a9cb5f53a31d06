package com.brareno.core.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A score for one leaderboard. Stored (as JSON) while it cannot be sent.
 */
public class ScorePostParam implements Serializable {

	private static final long serialVersionUID = -3402836385573125519L;

	public final long boardSrl;
	public final long score;

	public ScorePostParam(long boardSrl, long score) {
		this.boardSrl = boardSrl;
		this.score = score;
	}

	/**
	 * A new mutable map each call; the caller adds app_id and addr.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("board_srl", boardSrl);
		map.put("score", score);
		return map;
	}
}
