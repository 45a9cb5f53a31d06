package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Selects a leaderboard view. Board, event and period are always sent (they fill the request
 * path); an event or period left unset is sent as -1, which lets the server choose its current
 * one. app_id, county and addr are sent only when set.
 */
public class LeaderboardParam {

	private static final long UNSET = -1;

	private Long appId;
	private long boardSrl;
	private long eventSrl = UNSET;
	private long periodSrl = UNSET;
	private Long county;
	private String addr;

	public void setAppId(long appId) {
		this.appId = appId;
	}

	public void setBoardSrl(long boardSrl) {
		this.boardSrl = boardSrl;
	}

	public void setEventSrl(long eventSrl) {
		this.eventSrl = eventSrl;
	}

	public void setPeriodSrl(long periodSrl) {
		this.periodSrl = periodSrl;
	}

	public void setCounty(long county) {
		this.county = county;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * A new mutable map each call.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("board_srl", boardSrl);
		map.put("event_srl", eventSrl);
		map.put("period_srl", periodSrl);
		if (appId != null) {
			map.put("app_id", appId);
		}
		if (county != null) {
			map.put("county", county);
		}
		if (addr != null) {
			map.put("addr", addr);
		}
		return map;
	}
}
