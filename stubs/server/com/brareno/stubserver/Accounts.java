/*
 * STAND-IN API server (test code): /accounts/... (sessions, sign-up, login, merge, profile) and the
 * QA device reset POST /test/reset.
 *
 * Rules: login calls check app_id/app_key/app_secret (100). A device (udid) the server doesn't
 * know auto-logs in as a new anonymous member; a known anonymous device logs in again; a device
 * of a registered member without a valid check_token (after logout) needs the password (112).
 * Logging into another account from an anonymous device that holds game data needs a merge
 * (116, error_params apps = JSON text of its apps, nickname); /merge and /extern_merge move the
 * data. Register from an anonymous device upgrades that member in place.
 */
package com.brareno.stubserver;

import static com.brareno.core.ErrorCode.*;

import com.brareno.stubserver.Router.ApiError;
import com.brareno.stubserver.Router.Call;
import com.brareno.stubserver.World.App;
import com.brareno.stubserver.World.Member;
import com.brareno.stubserver.World.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

final class Accounts {

	static void register(Router r) {
		r.api("/accounts/auto_login", Accounts::autoLogin);
		r.api("/accounts/login", c -> login(c, false));
		r.api("/accounts/merge", c -> login(c, true));
		r.api("/accounts/extern_login", c -> externLogin(c, false));
		r.api("/accounts/extern_merge", c -> externLogin(c, true));
		r.api("/accounts/register", Accounts::signUp);
		r.api("/accounts/adult_auth", Accounts::adultAuth);
		r.api("/accounts/logout", c -> {
			c.me();
			c.w.sessions.remove(c.str("access_token"));
			return true;
		});
		r.api("/accounts/passwd/find", c -> {
			if (c.w.byEmail(c.need("email")) == null) {
				throw new ApiError(API_ERR_REQ_WRONG, "no such e-mail");
			}
			return true;
		});
		r.api("/accounts/passwd/check", c -> c.need("passwd").equals(c.me().passwd));
		r.api("/accounts/email/check", c -> check(c, c.str("email", ""), true));
		r.api("/accounts/nickname/check", c -> check(c, c.str("nickname", ""), false));
		r.api("/accounts/email/update", c -> {
			Member m = c.me();
			if (!c.need("passwd").equals(m.passwd)) {
				throw new ApiError(API_ERR_AUTH_MEMBER, "wrong password");
			}
			String email = c.need("email");
			if (!validEmail(email)) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "invalid e-mail");
			}
			Member other = c.w.byEmail(email);
			if (other != null && other != m) {
				throw new ApiError(API_ERR_REQ_DUP_EMAIL, "e-mail in use");
			}
			m.email = email;
			return true;
		});
		r.api("/accounts/nickname/update", c -> {
			Member m = c.me();
			m.nickname = freeNickname(c, c.need("nickname"), m);
			return true;
		});
		r.api("/accounts/passwd/update", c -> {
			Member m = c.me();
			if (m.passwd != null && !m.passwd.equals(c.str("old_passwd"))) {
				throw new ApiError(API_ERR_AUTH_MEMBER, "wrong password");
			}
			m.passwd = validPasswd(c.need("passwd"));
			return true;
		});
		r.api("/accounts/feeling/update", c -> {
			c.me().feeling = c.str("feeling", "");
			return true;
		});
		r.api("/accounts/friend_accept/update", c -> {
			String cd = c.need("friend_accept_cd");
			if (!cd.equals("AUTO") && !cd.equals("MANUAL")) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "friend_accept_cd is AUTO or MANUAL");
			}
			c.me().friendAccept = cd;
			return true;
		});
		r.api("/accounts/profile/update", c -> {
			Member m = c.me();
			byte[] png = c.files.get("file");
			if (png == null || png.length == 0) {
				throw new ApiError(API_ERR_REQUEST_VALIDATION, "no file");
			}
			m.profileImg = "profile_" + m.id + "_" + c.w.images.size();
			c.w.images.put(m.profileImg, png);
			return true;
		});
		// QA only: forget the device, and its member when anonymous.
		r.raw("/test/reset", c -> {
			Long id = c.w.devices.remove(c.str("udid", ""));
			Member m = id == null ? null : c.w.members.get(id);
			if (m != null && m.anonymous) {
				c.w.members.remove(m.id);
				c.w.sessions.values().removeIf(s -> s.memberId == m.id);
			}
			return new Router.Raw(200, "application/json", Router.envelope(API_OK, "OK", null, id != null).toString());
		});
	}

	/** The calling app by app_id, app_key and app_secret; wrong gives 100. */
	static App checkApp(Call c) {
		App a = c.w.apps.get(c.lng("app_id", -1));
		if (a == null || !a.key.equals(c.str("app_key")) || !a.secret.equals(c.str("app_secret"))) {
			throw new ApiError(API_ERR_AUTH_APP, "app authentication failed");
		}
		return a;
	}

	static Member deviceMember(Call c) {
		Long id = c.w.devices.get(c.str("udid", ""));
		return id == null ? null : c.w.members.get(id);
	}

	/** LoginResult for a new (or the given) session; binds the device to the member. */
	static Map<String, Object> loginResult(Call c, Member m, App a, Session s) {
		World w = c.w;
		if (s == null) {
			s = w.newSession(m, a.id, c.str("udid"));
		}
		if (c.has("udid")) {
			w.devices.put(c.str("udid"), m.id);
		}
		if (c.has("extra_info")) {
			m.extraInfo.put(a.id, c.str("extra_info"));
		}
		Map<String, Object> sns = World.o();
		m.sns.forEach((cd, info) -> sns.put(cd, w.snsInfo(info, m.id)));
		List<Object> apps = new ArrayList<>();
		for (App x : w.appsOf(m)) {
			apps.add(w.app(x, m));
		}
		return World.o("member", w.memberView(m, a.id), "access_token", s.token, "sns_infos", sns,
				"extra_infos", w.extraInfos(m, a.id), "require_adult_auth", a.adult && !m.adult, "apps", apps);
	}

	private static Object autoLogin(Call c) {
		App a = checkApp(c);
		c.need("udid");
		World w = c.w;
		Session s = w.sessions.get(c.str("check_token", ""));
		Member m = s == null ? null : w.members.get(s.memberId);
		if (m == null) {
			m = deviceMember(c);
			if (m == null) {
				m = w.newMember(null, null, null);
				m.regPath = "ANONYMOUS";
			} else if (!m.anonymous) {
				throw new ApiError(API_ERR_AUTH_NEED_PASSWORD, "password needed", "email", m.email, "nickname",
						m.nickname, "profile_img_url", m.profileImg == null ? null : w.img(m.profileImg));
			}
		}
		return loginResult(c, m, a, null);
	}

	/** 116 unless merging, when the device's anonymous member has game data for another account. */
	private static void mergeCheck(Call c, Member target, boolean merge) {
		Member d = deviceMember(c);
		if (d == null || d == target || !d.anonymous || !c.w.hasGameData(d)) {
			return;
		}
		if (!merge) {
			List<Object> apps = new ArrayList<>();
			for (App x : c.w.appsOf(d)) {
				apps.add(c.w.app(x, d));
			}
			throw new ApiError(API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, "account merge required", "apps",
					Router.GSON.toJson(apps), "nickname", target.nickname);
		}
		c.w.merge(d, target);
	}

	private static Object login(Call c, boolean merge) {
		App a = checkApp(c);
		Member m = c.w.byEmail(c.need("email"));
		if (m == null || m.passwd == null || !m.passwd.equals(c.str("passwd"))) {
			throw new ApiError(API_ERR_AUTH_MEMBER, "wrong e-mail or password");
		}
		mergeCheck(c, m, merge);
		return loginResult(c, m, a, null);
	}

	private static Object externLogin(Call c, boolean merge) {
		App a = checkApp(c);
		World w = c.w;
		String cd = c.need("sns_cd"), token = c.need("extern_access_token");
		String userSrl = token, name = cd.toLowerCase() + "_user";
		if (cd.equals("TWT")) {
			World.Twt t = null;
			for (World.Twt x : w.twitter.values()) {
				t = x.token.equals(token) ? x : t;
			}
			if (t == null) {
				throw new ApiError(API_ERR_AUTH_MEMBER, "unknown Twitter token");
			}
			userSrl = t.userId;
			name = t.screenName;
		}
		Member m = null;
		for (Member x : w.members.values()) {
			World.Sns s = x.sns.get(cd);
			m = s != null && s.userSrl.equals(userSrl) ? x : m;
		}
		if (m != null) {
			mergeCheck(c, m, merge);
		} else {
			Member d = deviceMember(c);
			m = d != null && d.anonymous ? d : w.newMember(null, null, null);
			m.anonymous = false;
			m.regPath = cd;
			m.nickname = w.byNickname(name) == null ? name : name + m.id;
		}
		if (cd.equals("ALDANEX") && Boolean.TRUE.equals(Aldanex.state(w).adults.get(token)) && !m.adult) {
			m.adult = true;
			m.adultDt = System.currentTimeMillis();
		}
		World.Sns s = m.sns.computeIfAbsent(cd, k -> new World.Sns());
		s.cd = cd;
		s.userSrl = userSrl;
		s.name = name;
		s.token = token;
		s.secret = c.str("extern_access_token_secret", "");
		s.crtDt = s.crtDt == 0 ? System.currentTimeMillis() : s.crtDt;
		return loginResult(c, m, a, null);
	}

	private static Object signUp(Call c) {
		App a = checkApp(c);
		World w = c.w;
		String email = c.need("email"), passwd = c.need("passwd");
		if (!validEmail(email)) {
			throw new ApiError(API_ERR_REQUEST_VALIDATION, "invalid e-mail");
		}
		Member same = w.byEmail(email);
		if (same != null) {
			throw same.passwd != null && same.passwd.equals(passwd)
					? new ApiError(API_ERR_REGISTER_DUP_ACCOUNT, "account exists")
					: new ApiError(API_ERR_REQ_DUP_EMAIL, "e-mail in use");
		}
		Member d = deviceMember(c);
		Member m = d != null && d.anonymous ? d : null;
		String nick = freeNickname(c, c.need("nickname"), m);
		validPasswd(passwd);
		if (m == null) {
			m = w.newMember(nick, email, passwd);
		}
		m.nickname = nick;
		m.email = email;
		m.passwd = passwd;
		m.anonymous = false;
		m.regPath = "EMAIL";
		return loginResult(c, m, a, null);
	}

	/** ssn1 = birth date YYMMDD, ssn2 = 7 digits starting 1/2 (1900s) or 3/4 (2000s); adult at 19. */
	private static Object adultAuth(Call c) {
		Member m = c.me();
		String ssn1 = c.str("ssn1", ""), ssn2 = c.str("ssn2", "");
		c.need("name");
		if (!ssn1.matches("\\d{6}") || !ssn2.matches("[1-4]\\d{6}")) {
			throw new ApiError(API_ERR_REQUEST_VALIDATION, "invalid resident number");
		}
		int year = Integer.parseInt(ssn1.substring(0, 2)) + (ssn2.charAt(0) <= '2' ? 1900 : 2000);
		Calendar adultDay = Calendar.getInstance();
		adultDay.set(year + 19, Integer.parseInt(ssn1.substring(2, 4)) - 1, Integer.parseInt(ssn1.substring(4, 6)));
		if (adultDay.after(Calendar.getInstance())) {
			throw new ApiError(API_ERR_AUTH_NOT_ADULT, "not an adult");
		}
		m.adult = true;
		m.adultDt = System.currentTimeMillis();
		Session s = c.session();
		return loginResult(c, m, c.w.apps.get(s.appId), s);
	}

	private static Object check(Call c, String v, boolean email) {
		if (email ? !validEmail(v) : !validNickname(v)) {
			return "INVALID";
		}
		if (!email && ngWord(v)) {
			return "NGWORD";
		}
		return (email ? c.w.byEmail(v) : c.w.byNickname(v)) != null ? "DUPLICATE" : "AVAILABLE";
	}

	static boolean validEmail(String v) {
		return v != null && v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static boolean validNickname(String v) {
		return v != null && v.trim().length() >= 2 && v.length() <= 20;
	}

	static boolean ngWord(String v) {
		String l = v.toLowerCase();
		return l.contains("admin") || l.contains("operator");
	}

	/** A nickname nobody but self holds: invalid or NG word gives 206, taken gives 202. */
	static String freeNickname(Call c, String nick, Member self) {
		if (!validNickname(nick) || ngWord(nick)) {
			throw new ApiError(API_ERR_REQ_INVALID_NICKNAME, "invalid nickname");
		}
		Member other = c.w.byNickname(nick);
		if (other != null && other != self) {
			throw new ApiError(API_ERR_REQ_DUP_NICKNAME, "nickname in use");
		}
		return nick;
	}

	static String validPasswd(String p) {
		if (p.length() < 4) {
			throw new ApiError(API_ERR_REQUEST_VALIDATION, "password too short");
		}
		return p;
	}
}
