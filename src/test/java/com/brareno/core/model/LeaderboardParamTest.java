/*
 * Checks that LeaderboardParam.toMap puts board_srl, event_srl and period_srl in the map, with -1
 * for the two left unset, and adds app_id, county and addr only after their setters run. It also
 * checks that YN.getBoolean is true for Y and false for N or null.
 */
package com.brareno.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Map;

import org.junit.Test;

public class LeaderboardParamTest {

	@Test
	public void toMapSendsPathKeysAndOptionalKeysOnlyWhenSet() {
		LeaderboardParam param = new LeaderboardParam();
		param.setBoardSrl(3);
		Map<String, Object> map = param.toMap();
		assertEquals(3L, map.get("board_srl"));
		assertEquals(-1L, map.get("event_srl"));
		assertEquals(-1L, map.get("period_srl"));
		assertFalse(map.containsKey("app_id"));
		assertFalse(map.containsKey("county"));
		assertFalse(map.containsKey("addr"));

		param.setAppId(7);
		// Zero still counts as set: county shows up with 0. Whether a key appears depends on the
		// setter being called, not on a non-zero value.
		param.setCounty(0);
		map = param.toMap();
		assertEquals(7L, map.get("app_id"));
		assertEquals(0L, map.get("county"));
	}

	@Test
	public void ynIsTrueOnlyForY() {
		assertEquals(true, YN.getBoolean(YN.Y));
		assertEquals(false, YN.getBoolean(YN.N));
		assertEquals(false, YN.getBoolean(null));
	}
}
