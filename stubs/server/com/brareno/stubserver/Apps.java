/*
 * STAND-IN API server (test code): apps (info, member-app info, friend compare, notices,
 * promotion banners, review), members (lookup, search), misc (areas, banners), missions,
 * cloud storage and push (c2dm) registration.
 *
 * Storage: without ns (App) a key lives in the app's shared space; ns=1 (Member) in the caller's
 * own space for the app. /storage/read/{key}/{member_id} reads that member's own space.
 */
package com.brareno.stubserver;

import static com.brareno.core.ErrorCode.*;

import com.brareno.stubserver.Router.ApiError;
import com.brareno.stubserver.Router.Call;
import com.brareno.stubserver.World.App;
import com.brareno.stubserver.World.Member;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class Apps {

	static void register(Router r) {
		r.api("/apps", c -> c.page(appViews(c, new ArrayList<>(c.w.apps.values()))));
		r.api("/apps/list", c -> c.page(appViews(c, c.w.appsOf(c.member("member_id")))));
		r.api("/members/{member_id}/apps", c -> c.page(appViews(c, c.w.appsOf(c.member("member_id")))));
		r.api("/apps/{app_id}", c -> c.w.app(c.app(), c.meOrNull()));
		r.api("/apps/banners", c -> banners(c, 0));
		r.api("/apps/{app_id}/banners", c -> banners(c, c.app().id));
		r.api("/apps/{app_id}/members/{member_id}", Apps::memberAppInfo);
		r.api("/apps/{app_id}/friends", c -> {
			App a = c.app();
			List<Object> list = new ArrayList<>();
			for (long id : c.me().friends) {
				Member f = c.w.members.get(id);
				if (f != null && f.apps.containsKey(a.id)) {
					list.add(c.w.friend(f));
				}
			}
			return c.page(list);
		});
		r.api("/apps/{app_id}/friends/{member_id}", Apps::compare);
		r.api("/apps/{app_id}/notices", c -> {
			long app = c.app().id;
			List<Object> list = new ArrayList<>();
			for (World.Notice n : newestFirst(c.w.notices)) {
				if (n.appId == app) {
					list.add(notice(n));
				}
			}
			return c.page(list);
		});
		r.api("/apps/{app_id}/notices/{notice_id}", c -> {
			long app = c.app().id;
			String id = c.need("notice_id");
			boolean recent = id.equals("@recent") || id.equals("-1");
			for (World.Notice n : newestFirst(c.w.notices)) {
				if (n.appId == app && (recent || String.valueOf(n.id).equals(id))) {
					return notice(n);
				}
			}
			throw new ApiError(API_ERR_REQ_WRONG, "no notice " + id);
		});
		r.api("/apps/{appId}/review/create", c -> {
			long rating = c.lng("rating");
			if (!c.w.apps.containsKey(c.lng("appId")) || rating < 1 || rating > 5) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "bad review");
			}
			return true;
		});

		r.api("/members/{member_id}", c -> c.w.memberInfo(c.member("member_id")));
		r.api("/members", Apps::search);
		r.api("/members/by_id", c -> {
			c.me();
			List<Object> list = new ArrayList<>();
			for (String id : c.need("memberIds").split("\\|")) {
				Member m = id.trim().isEmpty() ? null : c.w.members.get(Long.parseLong(id.trim()));
				if (m != null) {
					list.add(c.w.memberInfo(m));
				}
			}
			return list;
		});

		r.api("/miscs/areas", c -> areas(c, 0));
		r.api("/miscs/areas/{district_srl}", c -> areas(c, c.lng("district_srl")));
		r.api("/miscs/banners/@type/{banner_type}", c -> {
			String type = c.need("banner_type");
			List<Object> list = new ArrayList<>();
			for (World.Banner b : c.w.miscBanners) {
				if (b.cd.equals(type)) {
					list.add(World.o("img_url", c.w.img("misc_" + b.cd.toLowerCase()), "url", b.link));
				}
			}
			return list;
		});
		r.api("/missions/{member_id}/list", c -> {
			Member m = c.member("member_id");
			List<Object> list = new ArrayList<>();
			for (World.Mission x : c.w.missions) {
				list.add(World.o("mission_id", x.id, "app_id", x.appId, "title", x.title, "point", x.point,
						"member_id", m.id, "platform_cd", "ANDROID", "mission_type", x.type, "product_id", 0, "pay_id", 0,
						"mission_private_id", 0, "survey_id", x.type.equals("SURVEY") ? x.id : 0, "deleted_yn", "N",
						"install_action", "market://details?id=example.app" + x.appId, "excute_action", "example.app" + x.appId,
						"icon_url", c.w.img("mission_" + x.id), "start_dt", c.w.now - 10 * World.DAY,
						"end_dt", c.w.now + 30 * World.DAY, "crt_dt", c.w.now - 10 * World.DAY, "upd_dt", c.w.now - 10 * World.DAY));
			}
			return c.page(list);
		});

		r.api("/storage/save/{key}", c -> {
			space(c, c.me(), true).put(c.need("key"), c.str("data", ""));
			return true;
		});
		r.api("/storage/read/{key}", c -> World.o("data", space(c, c.me(), true).get(c.need("key"))));
		r.api("/storage/read/{key}/{member_id}", c -> {
			c.me();
			return World.o("data", space(c, c.member("member_id"), false).get(c.need("key")));
		});
		r.api("/storage/keylist", c -> new ArrayList<>(new TreeSet<>(space(c, c.me(), true).keySet())));
		r.api("/c2dm/{app_id}/register", c -> {
			String key = c.me().id + ":" + c.app().id, token = c.need("device_token");
			if (token.equals("nothing")) {
				c.w.pushTokens.remove(key);
			} else {
				c.w.pushTokens.put(key, token);
			}
			return true;
		});
	}

	private static List<Object> appViews(Call c, List<App> apps) {
		List<Object> list = new ArrayList<>();
		for (App a : apps) {
			list.add(c.w.app(a, c.meOrNull()));
		}
		return list;
	}

	private static List<World.Notice> newestFirst(List<World.Notice> all) {
		List<World.Notice> list = new ArrayList<>(all);
		list.sort(Comparator.comparingLong((World.Notice n) -> -n.time));
		return list;
	}

	private static Map<String, Object> notice(World.Notice n) {
		return World.o("app_id", n.appId, "app_notice_id", n.id, "notice_title", n.title, "notice_content", n.content,
				"status_cd", "NORMAL", "crt_dt", n.time, "upd_dt", n.time);
	}

	private static List<Object> banners(Call c, long app) {
		List<Object> list = new ArrayList<>();
		for (World.Banner b : c.w.banners) {
			if (app == 0 || b.appId == app) {
				list.add(World.o("app_id", b.appId, "app_banner_id", b.id, "app_banner_cd", b.cd, "title", b.title,
						"keywords", b.keywords, "start_dt", c.w.now - 5 * World.DAY, "end_dt", c.w.now + 30 * World.DAY,
						"html_url", b.html ? "http://" + c.w.host + "/banners/" + b.id + ".html" : null,
						"img_url", c.w.img("banner_" + b.id), "link_url", b.link, "single_yn", "N",
						"inner_web_yn", World.yn(b.inner), "crt_dt", c.w.now - 5 * World.DAY, "upd_dt", c.w.now - 5 * World.DAY));
			}
		}
		return list;
	}

	/** Rank of a member in a ranking, 0 when absent. */
	static long rankOf(List<World.Score> ranking, long memberId) {
		for (int i = 0; i < ranking.size(); i++) {
			if (ranking.get(i).memberId == memberId) {
				return i + 1;
			}
		}
		return 0;
	}

	/** The default board's all-time ranking of the member's friends and self (null = global). */
	static List<World.Score> defaultRanking(Call c, App a, Member friendsOf) {
		World.Board b = c.w.defaultBoard(a.id);
		if (b == null) {
			return new ArrayList<>();
		}
		World.Event e = c.w.event(b, -1);
		TreeSet<Long> only = null;
		if (friendsOf != null) {
			only = new TreeSet<>(friendsOf.friends);
			only.add(friendsOf.id);
		}
		return c.w.ranking(b, e, c.w.period(e, -1), 0, only);
	}

	private static Object memberAppInfo(Call c) {
		App a = c.app();
		Member m = c.member("member_id");
		List<World.Score> global = defaultRanking(c, a, null), friends = defaultRanking(c, a, m);
		return World.o("rank_summary", World.o("global_rank", rankOf(global, m.id), "global_total", global.size(),
				"friend_rank", rankOf(friends, m.id), "friend_total", friends.size()),
				"achv_summary", c.w.achvSummary(m, a.id), "last_login_dt", m.apps.get(a.id));
	}

	private static Object compare(Call c) {
		App a = c.app();
		Member me = c.me(), f = c.member("member_id");
		List<World.Score> global = defaultRanking(c, a, null);
		long mine = rankOf(global, me.id), theirs = rankOf(global, f.id);
		long result = mine == theirs ? 0 : mine == 0 ? -1 : theirs == 0 ? 1 : theirs - mine;
		List<Object> achvs = new ArrayList<>();
		for (World.Achv x : c.w.achvs.values()) {
			if (x.appId == a.id && !x.disabled) {
				Map<String, Object> v = Games.achv(c.w, x, me);
				long[] st = f.achv.get(x.id);
				v.put("friend_done_yn", World.yn(st != null && st[1] != 0));
				achvs.add(v);
			}
		}
		return World.o("member_nickname", me.nickname, "friend_nickname", f.nickname, "friend_profile_img_url",
				f.profileImg == null ? null : c.w.img(f.profileImg), "my_rank", mine, "friend_rank", theirs,
				"rank_total", global.size(), "compare_result", result, "achvs", achvs);
	}

	/** GET /members: field all|email|nickname, query; optional app_id; include_friends 0 drops friends. */
	private static Object search(Call c) {
		Member me = c.me();
		String field = c.str("field", "all").toLowerCase(), q = c.need("query").toLowerCase();
		long app = c.lng("app_id", 0);
		boolean friends = c.lng("include_friends", 1) != 0;
		List<Object> list = new ArrayList<>();
		for (Member m : c.w.members.values()) {
			boolean hit = (!field.equals("email") && m.nickname.toLowerCase().contains(q))
					|| (!field.equals("nickname") && m.email != null && m.email.toLowerCase().contains(q));
			if (hit && m != me && !m.anonymous && (app == 0 || m.apps.containsKey(app))
					&& (friends || !me.friends.contains(m.id))) {
				list.add(c.w.memberInfo(m));
			}
		}
		return c.page(list);
	}

	/** Top level (0): the districts; else the counties of one district. */
	private static Object areas(Call c, long district) {
		List<Object> list = new ArrayList<>();
		for (World.Area a : c.w.areas) {
			if (district == 0 ? a.county == 0 : a.district == district && a.county != 0) {
				list.add(World.o("district_srl", a.district, "county_srl", a.county, "district_name", a.districtName,
						"county_name", a.countyName, "crt_dt", c.w.now, "upd_dt", c.w.now));
			}
		}
		if (district != 0 && list.isEmpty()) {
			throw new ApiError(API_ERR_REQ_WRONG, "no district " + district);
		}
		return list;
	}

	/** The storage space named by ns for the session's app. */
	private static Map<String, String> space(Call c, Member m, boolean useNs) {
		World.Session s = c.session();
		long app = s == null ? 0 : s.appId;
		if (useNs && c.lng("ns", 0) == 0) {
			return c.w.appStorage.computeIfAbsent(app, k -> new HashMap<>());
		}
		return m.storage.computeIfAbsent(app, k -> new HashMap<>());
	}
}
