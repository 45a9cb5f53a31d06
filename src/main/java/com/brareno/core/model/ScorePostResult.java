package com.brareno.core.model;

/**
 * The answer to a posted score. boardSrl is copied in from the request.
 */
public class ScorePostResult {

	private long boardSrl;

	public long getBoardSrl() {
		return boardSrl;
	}

	public void setBoardSrl(long boardSrl) {
		this.boardSrl = boardSrl;
	}
}
