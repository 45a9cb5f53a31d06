/*
 * STAND-IN API server (test code): leaderboards (menus, rank queries, score posts), achievements
 * and quests of an app.
 *
 * Rankings keep each member's best score in the period's window (Today, This week, All time),
 * highest first. A posted score goes into every event of the board. On geo boards, county
 * (9999 = the caller's own county, 0 = everywhere) or addr narrows the ranking.
 * Achievements: unlock reveals a hidden one (213 if not hidden), done completes it; repeating
 * gives 211, a disabled one 212. Quests: 184 unknown, 182 disabled or its before-quest not done,
 * 183 wrong complete type, 181 done as often as its repeat type allows this period; AMOUNT quests
 * gather amounts until complete_amount.
 */
package com.brareno.stubserver;

import static com.brareno.core.ErrorCode.*;

import com.brareno.stubserver.Router.ApiError;
import com.brareno.stubserver.Router.Call;
import com.brareno.stubserver.World.Board;
import com.brareno.stubserver.World.Event;
import com.brareno.stubserver.World.Member;
import com.brareno.stubserver.World.Period;
import com.brareno.stubserver.World.Score;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Games {

	static void register(Router r) {
		r.api("/apps/{app_id}/lbmenus/{menu_id}", c -> {
			long app = c.app().id;
			String id = c.need("menu_id");
			long parent = id.equals("@top") || id.equals("-1") ? 0 : c.lng("menu_id");
			List<Object> list = new ArrayList<>();
			for (World.Menu m : c.w.menus) {
				if (m.appId == app && m.parent == parent) {
					Board b = c.w.boards.get(m.board);
					list.add(World.o("menu_id", m.id, "parent_id", m.parent, "app_id", m.appId, "leaf", b != null,
							"board_srl", m.board, "menu_name", m.name, "list_order", m.order, "default", m.isDefault,
							"use_geo", b != null && b.geo, "status_cd", "NORMAL", "crt_dt", c.w.now, "upd_dt", c.w.now));
				}
			}
			if (list.isEmpty() && parent != 0 && c.w.menus.stream().noneMatch(m -> m.id == parent)) {
				throw new ApiError(API_ERR_REQ_WRONG, "no menu " + id);
			}
			return list;
		});
		String lb = "/apps/{app_id}/leaderboards/{board_srl}/{event_srl}/{period_srl}/";
		r.api(lb + "global", c -> scores(c, false));
		r.api(lb + "friends", c -> scores(c, true));
		r.api(lb + "global_me", c -> aroundMe(c, false));
		r.api(lb + "friends_me", c -> aroundMe(c, true));
		r.api("/apps/{app_id}/leaderboards/{board_srl}", Games::postScore);

		r.api("/apps/{app_id}/achievements", c -> {
			long app = c.app().id;
			Member me = c.meOrNull();
			List<Object> list = new ArrayList<>();
			for (World.Achv a : c.w.achvs.values()) {
				if (a.appId == app && !a.disabled) {
					list.add(achv(c.w, a, me));
				}
			}
			return list;
		});
		r.api("/apps/{app_id}/achievements/{achv_id}/{status}", Games::postAchievement);

		r.api("/apps/{app_id}/quests/groups", c -> {
			long app = c.app().id;
			c.me();
			List<Object> list = new ArrayList<>();
			for (World.QuestGroup g : c.w.questGroups.values()) {
				if (g.appId == app) {
					list.add(group(c, g));
				}
			}
			return list;
		});
		r.api("/apps/{app_id}/quests", c -> {
			long app = c.app().id, group = c.lng("quest_group_id", 0);
			Member me = c.me();
			List<Object> list = new ArrayList<>();
			for (World.Quest q : c.w.quests.values()) {
				if (q.appId == app && (group == 0 || q.group == group) && q.type.equals(c.str("type", q.type))
						&& q.completeType.equals(c.str("complete_type", q.completeType))) {
					list.add(quest(c, q, me));
				}
			}
			return list;
		});
		r.api("/apps/{app_id}/quests/{quest_id}", c -> quest(c, findQuest(c, c.lng("quest_id")), c.me()));
		r.api("/apps/{app_id}/quests/done/{complete_type}/{quest_id}",
				c -> completeQuest(c, findQuest(c, c.lng("quest_id"))));
		r.api("/apps/{app_id}/quests/done/all/{complete_type}", c -> {
			List<Object> list = new ArrayList<>();
			for (String id : c.need("quest_ids").split("\\|")) {
				if (!id.trim().isEmpty()) {
					list.add(completeQuest(c, findQuest(c, Long.parseLong(id.trim()))));
				}
			}
			return list;
		});
	}

	// ---- leaderboards ----

	private static Board board(Call c) {
		Board b = c.w.boards.get(c.lng("board_srl", -1));
		if (b == null || b.appId != c.app().id) {
			throw new ApiError(API_ERR_REQ_WRONG, "no board " + c.str("board_srl"));
		}
		return b;
	}

	/** The county a query asks for: county, or addr, or 9999 = the caller's latest; 0 = everywhere. */
	private static long county(Call c, Board b, Member me) {
		if (!b.geo) {
			return 0;
		}
		long county = c.lng("county", c.has("addr") ? -100 : 0);
		if (county != -100 && county != 9999) {
			return county;
		}
		if (c.has("addr")) {
			return c.w.countyOf(c.str("addr"));
		}
		county = 0;
		for (Score s : c.w.scores) {
			if (me != null && s.memberId == me.id && s.board == b.srl && s.county != 0) {
				county = s.county;
			}
		}
		return county;
	}

	private static List<Score> ranking(Call c, Board b, Event e, Period p, long county, Member me, boolean friends) {
		Set<Long> only = null;
		if (friends) {
			only = new HashSet<>(me.friends);
			only.add(me.id);
		}
		return c.w.ranking(b, e, p, county, only);
	}

	private static Map<String, Object> ranker(Call c, Score s, int rank, Member me) {
		Map<String, Object> v = c.w.basic(c.w.members.get(s.memberId));
		v.putAll(World.o("ranking", rank, "score", s.score, "score_fmt", String.format("%,d", s.score), "friend_yn",
				World.yn(me != null && me.friends.contains(s.memberId))));
		return v;
	}

	private static Object scores(Call c, boolean friends) {
		Board b = board(c);
		Member me = friends ? c.me() : c.meOrNull();
		Event e = c.w.event(b, c.lng("event_srl", -1));
		Period p = c.w.period(e, c.lng("period_srl", -1));
		long county = county(c, b, me);
		List<Score> ranking = ranking(c, b, e, p, county, me, friends);
		List<Object> rankers = new ArrayList<>();
		long myRank = 0, myScore = 0;
		for (int i = 0; i < ranking.size(); i++) {
			rankers.add(ranker(c, ranking.get(i), i + 1, me));
			if (me != null && ranking.get(i).memberId == me.id) {
				myRank = i + 1;
				myScore = ranking.get(i).score;
			}
		}
		World.Area area = c.w.area(county);
		return World.o("list", c.page(rankers), "board", boardView(c, b), "county", county, "county_name",
				area == null ? null : area.countyName, "board_srl", b.srl, "event_srl", e.srl, "period_srl", p.srl,
				"my_ranking", myRank, "my_score", myScore, "my_score_fmt", String.format("%,d", myScore), "unit", b.unit);
	}

	/** size rankers around the caller (the top ones when the caller has no score). */
	private static Object aroundMe(Call c, boolean friends) {
		Board b = board(c);
		Member me = c.me();
		Event e = c.w.event(b, c.lng("event_srl", -1));
		Period p = c.w.period(e, c.lng("period_srl", -1));
		List<Score> ranking = ranking(c, b, e, p, county(c, b, me), me, friends);
		int size = (int) Math.max(1, c.lng("size", 5));
		int mine = (int) Apps.rankOf(ranking, me.id) - 1;
		int start = mine < 0 ? 0 : Math.max(0, Math.min(mine - size / 2, ranking.size() - size));
		List<Object> list = new ArrayList<>();
		for (int i = start; i < Math.min(ranking.size(), start + size); i++) {
			list.add(ranker(c, ranking.get(i), i + 1, me));
		}
		return list;
	}

	private static Map<String, Object> boardView(Call c, Board b) {
		World.Menu menu = null;
		for (World.Menu m : c.w.menus) {
			menu = m.board == b.srl ? m : menu;
		}
		List<Object> families = new ArrayList<>();
		for (World.Menu m : c.w.menus) {
			if (menu != null && m.parent == menu.parent && m.board != 0 && m.appId == b.appId) {
				families.add(World.o("board_name", c.w.boards.get(m.board).name, "board_srl", m.board));
			}
		}
		List<Object> events = new ArrayList<>();
		long now = System.currentTimeMillis();
		for (Event e : b.events) {
			List<Object> periods = new ArrayList<>();
			for (Period p : e.periods) {
				periods.add(World.o("period_name", p.name, "default", p.isDefault, "period_srl", p.srl));
			}
			events.add(World.o("event_name", e.name, "expired", e.end < now, "period", periods, "default", e.isDefault,
					"evenr_srl", e.srl, "start_date", e.start, "end_date", e.end));
		}
		return World.o("name", b.name, "events", events, "families", families, "default", menu != null && menu.isDefault,
				"img_url", c.w.img("board_" + b.srl), "board_srl", b.srl, "use_geo_yn", World.yn(b.geo));
	}

	private static Object postScore(Call c) {
		Board b = board(c);
		Member me = c.me();
		long value = c.lng("score");
		Event def = c.w.event(b, -1);
		Period all = null;
		for (Period p : def.periods) {
			all = p.days <= 0 ? p : all;
		}
		all = all == null ? c.w.period(def, -1) : all;
		List<Score> before = c.w.ranking(b, def, all, 0, Set.of(me.id));
		long best = before.isEmpty() ? 0 : before.get(0).score;
		long now = System.currentTimeMillis();
		for (Event e : b.events) {
			if (e.start <= now && now <= e.end) {
				Score s = new Score();
				s.board = b.srl;
				s.event = e.srl;
				s.memberId = me.id;
				s.score = value;
				s.addr = c.str("addr");
				s.county = c.w.countyOf(s.addr);
				s.time = now;
				c.w.scores.add(s);
			}
		}
		me.apps.putIfAbsent(b.appId, now);
		long rank = Apps.rankOf(c.w.ranking(b, def, all, 0, null), me.id);
		return World.o("board_srl", b.srl, "score", value, "high_score", Math.max(best, value),
				"new_record", before.isEmpty() || value > best, "ranking", rank);
	}

	// ---- achievements ----

	static Map<String, Object> achv(World w, World.Achv a, Member me) {
		long[] st = me == null ? null : me.achv.get(a.id);
		long unlock = st == null ? 0 : st[0], done = st == null ? 0 : st[1];
		return World.o("achievement_id", a.id, "app_id", a.appId, "title", a.title, "desc", a.desc, "point", a.point,
				"list_order", a.order, "lock_yn", World.yn(a.hidden && unlock == 0), "unlock_yn", World.yn(unlock != 0),
				"unlock_dt", unlock == 0 ? null : unlock, "done_yn", World.yn(done != 0), "done_dt", done == 0 ? null : done,
				"img_url", w.img("achv_" + a.id), "user_data", null, "disable_yn", World.yn(a.disabled), "app_cash_id", 0,
				"account_cash", "0", "account_point", "0", "account_mileage", "0", "crt_dt", w.now, "upd_dt", w.now);
	}

	private static Object postAchievement(Call c) {
		long app = c.app().id;
		Member me = c.me();
		World.Achv a = c.w.achvs.get(c.lng("achv_id", -1));
		String status = c.need("status");
		if (a == null || a.appId != app) {
			throw new ApiError(API_ERR_REQ_WRONG, "no achievement " + c.str("achv_id"));
		}
		if (!status.equals("unlock") && !status.equals("done")) {
			throw new ApiError(API_ERR_REQUEST_VALIDATION, "status is unlock or done");
		}
		if (a.disabled) {
			throw new ApiError(API_ERR_REQ_DISABLED_ACHIEVEMENT, "achievement disabled");
		}
		long[] st = me.achv.computeIfAbsent(a.id, k -> new long[2]);
		long now = System.currentTimeMillis();
		if (status.equals("unlock")) {
			if (!a.hidden) {
				throw new ApiError(API_ERR_REQ_NON_LOCK_ACHIEVEMENT, "achievement is not locked");
			}
			if (st[0] != 0) {
				throw new ApiError(API_ERR_REQ_DUP_ACHIEVEMENT, "already unlocked");
			}
			st[0] = now;
		} else {
			if (st[1] != 0) {
				throw new ApiError(API_ERR_REQ_DUP_ACHIEVEMENT, "already achieved");
			}
			st[0] = st[0] == 0 ? now : st[0];
			st[1] = now;
		}
		me.apps.putIfAbsent(app, now);
		return achv(c.w, a, me);
	}

	// ---- quests ----

	private static World.Quest findQuest(Call c, long id) {
		World.Quest q = c.w.quests.get(id);
		if (q == null || q.appId != c.app().id) {
			throw new ApiError(API_ERR_REQ_NOT_EXIST_QUEST, "no quest " + id);
		}
		return q;
	}

	/** The period a completion counts in: a day, week, month, year, or ALL. */
	static String dateId(String type, long time) {
		String f = type.equals("DAILY") ? "yyyyMMdd" : type.equals("WEEKLY") ? "YYYY'W'ww"
				: type.equals("MONTHLY") ? "yyyyMM" : type.equals("YEARLY") ? "yyyy" : null;
		return f == null ? "ALL" : new SimpleDateFormat(f).format(new Date(time));
	}

	private static int doneThisPeriod(Member me, World.Quest q) {
		String now = dateId(q.type, System.currentTimeMillis());
		int n = 0;
		for (long t : me.questDone.getOrDefault(q.id, List.of())) {
			n += dateId(q.type, t).equals(now) ? 1 : 0;
		}
		return n;
	}

	private static Map<String, Object> group(Call c, World.QuestGroup g) {
		return World.o("app_id", g.appId, "quest_group_id", g.id, "show_yn", World.yn(g.show), "questGroupLocal",
				World.o("app_id", g.appId, "quest_group_id", g.id, "local_cd", c.str("local_cd", "ENG"), "group_name",
						g.name, "group_detail", g.detail, "crt_dt", c.w.now, "upd_dt", c.w.now),
				"crt_dt", c.w.now, "upd_dt", c.w.now);
	}

	private static Map<String, Object> quest(Call c, World.Quest q, Member me) {
		String dateId = dateId(q.type, System.currentTimeMillis());
		int count = doneThisPeriod(me, q);
		long amount = me.questAmount.getOrDefault(q.id + ":" + dateId, 0L);
		List<Object> memberQuest = new ArrayList<>();
		if (count > 0) {
			memberQuest.add(World.o("member_id", me.id, "app_id", q.appId, "quest_id", q.id, "date_id", dateId,
					"complete_count", count, "member_quest_id", me.id * 1000 + q.id, "crt_dt", c.w.now, "upd_dt", c.w.now));
		}
		World.QuestGroup g = c.w.questGroups.get(q.group);
		return World.o("app_id", q.appId, "quest_id", q.id, "type", q.type, "repeat_count", q.repeat, "complete_type",
				q.completeType, "complete_amount", q.amount, "list_order", q.order, "before_quest_id", q.before,
				"disable_yn", World.yn(q.disabled), "period_yn", "N", "start_dt", null, "end_dt", null,
				"complete_user_script", null, "app_cash_id", 0, "account_cash", "0", "account_point", "0",
				"account_mileage", "0", "display_chance", 0,
				"questLocal", World.o("app_id", q.appId, "quest_id", q.id, "local_cd", c.str("local_cd", "ENG"),
						"quest_title", q.title, "pre_complete_desc", q.desc, "complete_desc", q.title + ": done!",
						"image_url", c.w.img("quest_" + q.id), "crt_dt", c.w.now, "upd_dt", c.w.now),
				"memberQuest", memberQuest, "questGroup", g == null ? List.of() : List.of(group(c, g)),
				"memberQuestLogSummary", World.o("member_id", me.id, "app_id", q.appId, "quest_id", q.id, "date_id",
						dateId, "complete_count", String.valueOf(count), "amount", amount, "crt_dt", c.w.now, "upd_dt", c.w.now),
				"crt_dt", c.w.now, "upd_dt", c.w.now);
	}

	private static Object completeQuest(Call c, World.Quest q) {
		Member me = c.me();
		if (q.disabled) {
			throw new ApiError(API_ERR_REQ_DISABLED_QUEST, "quest disabled");
		}
		if (!q.completeType.equals(c.need("complete_type"))) {
			throw new ApiError(API_ERR_REQ_DISABLED_TYPE_QUEST, "quest completes by " + q.completeType);
		}
		if (q.before != 0 && me.questDone.getOrDefault(q.before, List.of()).isEmpty()) {
			throw new ApiError(API_ERR_REQ_DISABLED_QUEST, "quest " + q.before + " comes first");
		}
		int limit = q.type.equals("ALWAYS") ? Integer.MAX_VALUE : q.type.equals("NONE") ? 1 : Math.max(1, q.repeat);
		if (doneThisPeriod(me, q) >= limit) {
			throw new ApiError(API_ERR_REQ_DUP_QUEST, "quest already done");
		}
		long now = System.currentTimeMillis();
		boolean done = true;
		if (q.completeType.equals("AMOUNT")) {
			String key = q.id + ":" + dateId(q.type, now);
			long sum = me.questAmount.getOrDefault(key, 0L) + Math.max(0, c.lng("amount", 0));
			done = sum >= q.amount;
			me.questAmount.put(key, done ? sum - q.amount : sum);
		}
		if (done) {
			me.questDone.computeIfAbsent(q.id, k -> new ArrayList<>()).add(now);
		}
		me.apps.putIfAbsent(q.appId, now);
		return quest(c, q, me);
	}
}
