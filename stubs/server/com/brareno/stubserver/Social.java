/*
 * STAND-IN API server (test code), part of the stand-in for the platform's server: friends
 * (/friends...), friend requests (/frnd_reqs...), messages (/msgs...) and SNS links (/externs...).
 *
 * Friend requests: a member with friend_accept_cd AUTO (or one who asked first) becomes a friend
 * at once; a MANUAL one gets a request to accept or deny. 205 already friends.
 * Messages go between friends; reading a thread marks the friend's messages read. GET /msgs/{id}
 * gives the newest 20 (date=@last) or the 20 before date (ms); "before" is the cursor for older
 * ones, null when there are none.
 * SNS: each service has a small directory of users and their friends. A member links one user per
 * service (register: Twitter tokens of the demo Twitter accounts; any other token stands for its
 * own user); 203 when not linked, 140 when the user is linked to another member. After a
 * register, friend lists answer 204 (error_params delay, seconds) for MAPPING_MS while friends are
 * mapped. Publishing the same text twice, or inviting a user twice, gives 208.
 *
 * Demo data (with World's): Dave is linked to Twitter user 7003 dave_twt; Twitter friends:
 * bob_twt 7001 - newbird 7002, dave_twt 7003, carl_twt 7004 (not a member); newbird - dave_twt.
 * Dave has asked Carol (MANUAL) to be friends. Alice and Bob have a thread; Bob's last message is
 * unread.
 */
package com.brareno.stubserver;

import static com.brareno.core.ErrorCode.*;

import com.brareno.stubserver.Router.ApiError;
import com.brareno.stubserver.Router.Call;
import com.brareno.stubserver.World.Member;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Social {

	static final long MAPPING_MS = 2000;
	static final int MSG_PAGE = 20;

	static final class Msg {
		long from, to, appId, time;
		String content;
		boolean read;
	}

	static final class State {
		/** Pending friend requests: {from, to, time}, oldest first. */
		final List<long[]> requests = new ArrayList<>();
		final List<Msg> msgs = new ArrayList<>();
		/** sns_cd -> user srl -> name. */
		final Map<String, Map<String, String>> users = new HashMap<>();
		/** sns_cd -> user srl -> the user's friends there. */
		final Map<String, Map<String, Set<String>>> snsFriends = new HashMap<>();
		/** "memberId:sns_cd" -> when the link was registered (friends are being mapped). */
		final Map<String, Long> mapping = new HashMap<>();
		/** "memberId:sns_cd:text" of posts and "memberId:sns_cd:userSrl" of invitations. */
		final Set<String> posted = new HashSet<>();
		final Set<String> invited = new HashSet<>();
	}

	static State state(World w) {
		return w.part(State.class, State::new);
	}

	/** Seeds the demo data into a new world. */
	static void seed(World w) {
		State s = state(w);
		snsUser(s, "TWT", "7001", "bob_twt", "7002", "7003", "7004");
		snsUser(s, "TWT", "7002", "newbird", "7001", "7003");
		snsUser(s, "TWT", "7003", "dave_twt", "7001", "7002");
		snsUser(s, "TWT", "7004", "carl_twt", "7001");
		World.Sns link = new World.Sns();
		link.cd = "TWT";
		link.userSrl = "7003";
		link.name = "dave_twt";
		link.token = "7003-twtoken-dave";
		link.secret = "twsecret7003";
		link.crtDt = w.now - 40 * World.DAY;
		w.members.get(4L).sns.put("TWT", link);
		s.requests.add(new long[] { 4, 3, w.now - World.DAY });
		msg(s, 2, 1, "Hi Alice, want to race?", w.now - 2 * World.DAY - 3600000, true);
		msg(s, 1, 2, "Sure, after dinner!", w.now - 2 * World.DAY, true);
		msg(s, 2, 1, "Beat my score if you can!", w.now - 3600000, false);
	}

	private static void snsUser(State s, String cd, String srl, String name, String... friends) {
		s.users.computeIfAbsent(cd, k -> new HashMap<>()).put(srl, name);
		s.snsFriends.computeIfAbsent(cd, k -> new HashMap<>()).computeIfAbsent(srl, k -> new HashSet<>())
				.addAll(List.of(friends));
	}

	private static void msg(State s, long from, long to, String content, long time, boolean read) {
		Msg m = new Msg();
		m.from = from;
		m.to = to;
		m.appId = 100;
		m.content = content;
		m.time = time;
		m.read = read;
		s.msgs.add(m);
	}

	static void register(Router r) {
		r.api("/friends", c -> c.page(friends(c, c.me().friends)));
		r.api("/friends/{frnd_id}", c -> {
			c.me();
			Member f = c.member("frnd_id");
			return World.o("member", c.w.friend(f), "achv_summary", c.w.achvSummary(f, 0));
		});
		r.api("/friends/{frnd_id}/frnd_list", c -> {
			c.me();
			return c.page(friends(c, c.member("frnd_id").friends));
		});
		r.api("/friends/{frnd_id}/apps/{selector}", c -> {
			Member me = c.me(), f = c.member("frnd_id");
			boolean common = c.need("selector").equals("@common");
			List<Object> list = new ArrayList<>();
			for (World.App a : c.w.appsOf(f)) {
				if (me.apps.containsKey(a.id) == common) {
					list.add(c.w.app(a, me));
				}
			}
			return c.page(list);
		});
		r.api("/friends/{frnd_id}/delete", c -> {
			Member me = c.me(), f = c.member("frnd_id");
			if (!me.friends.remove(f.id)) {
				throw new ApiError(API_ERR_REQ_WRONG, "not a friend: " + f.id);
			}
			f.friends.remove(me.id);
			return true;
		});

		r.api("/frnd_reqs/send/{member_id}", c -> sendRequest(c) != null);
		r.api("/frnd_reqs/send/{member_id}/detail", c -> World.o("result", true, "auto_accept", sendRequest(c)));
		r.api("/frnd_reqs/recv", c -> {
			Member me = c.me();
			List<Object> list = new ArrayList<>();
			for (long[] q : state(c.w).requests) {
				Member from = c.w.members.get(q[0]);
				if (q[1] == me.id && from != null) {
					list.add(c.w.basic(from));
				}
			}
			return c.page(list);
		});
		r.api("/frnd_reqs/recv/{member_id}/{action}", c -> {
			Member me = c.me(), from = c.member("member_id");
			String action = c.need("action");
			if (!action.equals("accept") && !action.equals("deny")) {
				throw new ApiError(API_ERR_REQ_PATH, "no such action " + action);
			}
			if (!state(c.w).requests.removeIf(q -> q[0] == from.id && q[1] == me.id)) {
				throw new ApiError(API_ERR_REQ_WRONG, "no request from " + from.id);
			}
			if (action.equals("accept")) {
				befriend(me, from);
			}
			return true;
		});

		r.api("/msgs", c -> {
			Member me = c.me();
			Map<Long, Msg> last = new LinkedHashMap<>();
			for (Msg m : state(c.w).msgs) {
				if (m.from == me.id || m.to == me.id) {
					last.put(m.from == me.id ? m.to : m.from, m);
				}
			}
			List<Map.Entry<Long, Msg>> threads = new ArrayList<>(last.entrySet());
			threads.sort(Comparator.comparingLong(e -> -e.getValue().time));
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Long, Msg> e : threads) {
				Member f = c.w.members.get(e.getKey());
				if (f != null) {
					Map<String, Object> v = c.w.friend(f);
					v.put("last_msg_dt", e.getValue().time);
					v.put("new_msg_yn", World.yn(unread(c, me, f.id) > 0));
					list.add(v);
				}
			}
			return c.page(list);
		});
		r.api("/msgs/{friend_id}", Social::thread);
		r.api("/msgs/{friend_id}/cnt", c -> {
			Member me = c.me();
			return unread(c, me, c.need("friend_id").equals("@all") ? 0 : c.member("friend_id").id);
		});
		r.api("/msgs/{friend_id}/send", c -> {
			Member me = c.me(), f = c.member("friend_id");
			String text = c.str("content", "").trim();
			if (!me.friends.contains(f.id)) {
				throw new ApiError(API_ERR_REQ_WRONG, "not a friend: " + f.id);
			}
			if (text.isEmpty()) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "empty message");
			}
			World.Session s = c.session();
			Msg m = new Msg();
			m.from = me.id;
			m.to = f.id;
			m.appId = c.lng("sent_app_id", s.appId);
			m.content = text;
			m.time = Math.max(System.currentTimeMillis(), lastTime(c.w) + 1);
			state(c.w).msgs.add(m);
			return true;
		});

		r.api("/externs", c -> {
			Member me = c.me();
			Map<String, Object> v = World.o();
			me.sns.forEach((cd, s) -> v.put(cd, c.w.snsInfo(s, me.id)));
			return v;
		});
		r.api("/externs/{sns_cd}/register", Social::link);
		r.api("/externs/{sns_cd}/unregister", c -> {
			Member me = c.me();
			String cd = c.need("sns_cd");
			if (me.sns.remove(cd) == null) {
				throw new ApiError(API_ERR_REQ_SNS_REGISTER, cd + " not registered");
			}
			state(c.w).mapping.remove(me.id + ":" + cd);
			return true;
		});
		r.api("/externs/{sns_cd}/publish", c -> {
			Member me = c.me();
			World.Sns s = linked(c, me);
			String text = c.str("content", "").trim();
			if (text.isEmpty()) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "empty post");
			}
			if (!state(c.w).posted.add(me.id + ":" + s.cd + ":" + text)) {
				throw new ApiError(API_ERR_REQ_SNS_DUP_POST, "posted already");
			}
			return true;
		});
		r.api("/externs/{sns_cd}/pp_friends", c -> {
			Member me = c.me();
			boolean all = c.need("sns_cd").equals("@all");
			Set<Member> found = new LinkedHashSet<>();
			for (World.Sns s : all ? new ArrayList<>(me.sns.values()) : List.of(linked(c, me))) {
				for (String srl : snsFriends(c, me, s)) {
					Member m = memberOf(c.w, s.cd, srl);
					if (m != null && m != me && !me.friends.contains(m.id)) {
						found.add(m);
					}
				}
			}
			List<Object> list = new ArrayList<>();
			for (Member m : found) {
				list.add(all ? c.w.basic(m) : c.w.memberInfo(m));
			}
			return c.page(list);
		});
		r.api("/externs/{sns_cd}/friends", c -> {
			Member me = c.me();
			World.Sns s = linked(c, me);
			State st = state(c.w);
			List<Object> list = new ArrayList<>();
			for (String srl : snsFriends(c, me, s)) {
				if (memberOf(c.w, s.cd, srl) == null && !st.invited.contains(me.id + ":" + s.cd + ":" + srl)) {
					list.add(World.o("sns_cd", s.cd, "sns_user_srl", srl, "sns_name", st.users.get(s.cd).get(srl),
							"sns_email", null, "sns_profile_img_url", c.w.img("sns_" + srl), "mapped_yn", "N", "member_id", 0,
							"status_cd", "NORMAL"));
				}
			}
			return c.page(list);
		});
		r.api("/externs/{sns_cd}/friends/{sns_user_srl}/invite", c -> {
			Member me = c.me();
			World.Sns s = linked(c, me);
			String srl = c.need("sns_user_srl");
			if (!snsFriends(c, me, s).contains(srl) || memberOf(c.w, s.cd, srl) != null) {
				throw new ApiError(API_ERR_REQ_WRONG, "not a friend to invite: " + srl);
			}
			if (!state(c.w).invited.add(me.id + ":" + s.cd + ":" + srl)) {
				throw new ApiError(API_ERR_REQ_SNS_DUP_POST, "invited already");
			}
			return true;
		});
	}

	private static List<Object> friends(Call c, Set<Long> ids) {
		List<Object> list = new ArrayList<>();
		for (long id : ids) {
			Member f = c.w.members.get(id);
			if (f != null) {
				list.add(c.w.friend(f));
			}
		}
		return list;
	}

	private static void befriend(Member a, Member b) {
		a.friends.add(b.id);
		b.friends.add(a.id);
	}

	/** Sends a request; true when the two are friends at once (AUTO, or the other asked first). */
	private static Boolean sendRequest(Call c) {
		Member me = c.me(), to = c.member("member_id");
		if (to == me) {
			throw new ApiError(API_ERR_REQUEST_VALIDATION, "cannot befriend oneself");
		}
		if (me.friends.contains(to.id)) {
			throw new ApiError(API_ERR_REQ_ALREADY_FRIEND, "already friends");
		}
		List<long[]> reqs = state(c.w).requests;
		if (reqs.removeIf(q -> q[0] == to.id && q[1] == me.id) || to.friendAccept.equals("AUTO")) {
			befriend(me, to);
			return true;
		}
		if (reqs.stream().noneMatch(q -> q[0] == me.id && q[1] == to.id)) {
			reqs.add(new long[] { me.id, to.id, System.currentTimeMillis() });
		}
		return false;
	}

	private static int unread(Call c, Member me, long from) {
		int n = 0;
		for (Msg m : state(c.w).msgs) {
			n += m.to == me.id && !m.read && (from == 0 || m.from == from) && c.w.members.containsKey(m.from) ? 1 : 0;
		}
		return n;
	}

	private static long lastTime(World w) {
		List<Msg> all = state(w).msgs;
		return all.isEmpty() ? 0 : all.get(all.size() - 1).time;
	}

	/** Messages: up to MSG_PAGE messages before date (or the newest), oldest first, by day. */
	private static Object thread(Call c) {
		Member me = c.me(), f = c.member("friend_id");
		String date = c.str("date", "@last");
		long before = date.equals("@last") ? Long.MAX_VALUE : c.lng("date");
		List<Msg> all = new ArrayList<>();
		for (Msg m : state(c.w).msgs) {
			if (((m.from == me.id && m.to == f.id) || (m.from == f.id && m.to == me.id)) && m.time < before) {
				all.add(m);
			}
		}
		List<Msg> page = all.subList(Math.max(0, all.size() - MSG_PAGE), all.size());
		List<Object> days = new ArrayList<>();
		List<Object> day = null;
		long dayStart = -1;
		for (Msg m : page) {
			long start = startOfDay(m.time);
			if (start != dayStart) {
				dayStart = start;
				day = new ArrayList<>();
				days.add(World.o("date", start, "list", day));
			}
			World.App app = c.w.apps.get(m.appId);
			day.add(World.o("receive", m.from == f.id, "message_content", m.content, "app_title",
					app == null ? null : app.title, "crt_dt", m.time));
			m.read |= m.to == me.id;
		}
		return World.o("before", all.size() > page.size() ? page.get(0).time : null, "list", days,
				"friend_profile_img_url", f.profileImg == null ? null : c.w.img(f.profileImg), "friend_nickname", f.nickname);
	}

	private static long startOfDay(long t) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(t);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** POST /externs/{sns_cd}/register: links the token's SNS user to the caller. */
	private static Object link(Call c) {
		Member me = c.me();
		String cd = c.need("sns_cd"), token = c.need("extern_access_token");
		String srl = token, name = cd.toLowerCase() + "_" + me.id;
		if (cd.equals("TWT")) {
			World.Twt t = null;
			for (World.Twt x : c.w.twitter.values()) {
				t = x.token.equals(token) ? x : t;
			}
			if (t == null) {
				throw new ApiError(API_ERR_AUTH_MEMBER, "unknown Twitter token");
			}
			srl = t.userId;
			name = t.screenName;
		}
		Member other = memberOf(c.w, cd, srl);
		if (other != null && other != me) {
			throw new ApiError(API_ERR_REGISTER_DUP_ACCOUNT, cd + " user linked to another member");
		}
		State st = state(c.w);
		st.users.computeIfAbsent(cd, k -> new HashMap<>()).putIfAbsent(srl, name);
		World.Sns s = new World.Sns();
		s.cd = cd;
		s.userSrl = srl;
		s.name = name;
		s.token = token;
		s.secret = c.str("extern_access_token_secret", "");
		s.crtDt = System.currentTimeMillis();
		me.sns.put(cd, s);
		st.mapping.put(me.id + ":" + cd, s.crtDt);
		return true;
	}

	private static World.Sns linked(Call c, Member me) {
		String cd = c.need("sns_cd");
		World.Sns s = me.sns.get(cd);
		if (s == null) {
			throw new ApiError(API_ERR_REQ_SNS_REGISTER, cd + " not registered");
		}
		return s;
	}

	/** The member's friends on the service; 204 while they are still being mapped. */
	private static Set<String> snsFriends(Call c, Member me, World.Sns s) {
		Long since = state(c.w).mapping.get(me.id + ":" + s.cd);
		long left = since == null ? 0 : since + MAPPING_MS - System.currentTimeMillis();
		if (left > 0) {
			throw new ApiError(API_ERR_REQ_SNS_MAPPING_FRIENDS, "mapping friends", "delay", String.valueOf((left + 999) / 1000));
		}
		return state(c.w).snsFriends.getOrDefault(s.cd, Map.of()).getOrDefault(s.userSrl, Set.of());
	}

	private static Member memberOf(World w, String cd, String srl) {
		for (Member m : w.members.values()) {
			World.Sns s = m.sns.get(cd);
			if (s != null && s.userSrl.equals(srl)) {
				return m;
			}
		}
		return null;
	}
}
