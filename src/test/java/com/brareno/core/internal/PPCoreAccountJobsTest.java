/*
 * Runs account jobs through a PPCore built fresh before each test against StubServer's reset
 * World. Each job reports to an Outcome, whose get or error waits for the callback. The tests then
 * check both the returned value and the server-side World, such as sessions, push tokens, devices
 * and members. The second half checks the session rules: the kept token, logout, token expiry,
 * calls refused while logged out, and composite failure.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.PPDelegateImpl;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Account jobs through PPCore, against the stand-in server, and the session rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PPCoreAccountJobsTest {

	/**
	 * The same application context PPCore gets, so keptToken reads the preferences PPCore writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Counted by the delegate's onLogout. The logout and expiry tests each expect exactly 1.
	 */
	private int logouts;
	private PPCore core;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.resetWorld();
		core = start();
	}

	/** PPCore.init as the SDK starts it, with a status listener that counts logouts. */
	private PPCore start() {
		// Calling this again, as autoLoginAfterRestartSendsKeptToken does, initialises PPCore anew
		// on the same preferences. getInstance then returns that new core.
		PPCore.init(app, TestSupport.config(), new Handler(Looper.getMainLooper()), new PPDelegateImpl() {
			@Override
			public void onLogout() {
				logouts++;
			}
		});
		return PPCore.getInstance();
	}

	private static Member loginAlice() {
		return TestSupport.login("alice@example.com", "alice123");
	}

	/**
	 * The token kept in the "pp_shared" preferences under "pp_token", or null when none is kept.
	 */
	private String keptToken() {
		return app.getSharedPreferences("pp_shared", Context.MODE_PRIVATE).getString("pp_token", null);
	}

	@Test
	public void loginKeepsTokenAndGivesMember() {
		Member m = loginAlice();
		// Alice is member 1 in the seeded World.
		assertEquals(1, m.getMemberId());
		assertEquals("Alice", m.getNickname());
		assertTrue(core.isLoggedIn());
		// The token PPCore holds must be a live server session and also the one kept in
		// preferences.
		assertTrue(StubServer.world().sessions.containsKey(core.getAccessToken()));
		assertEquals(core.getAccessToken(), keptToken());
	}

	@Test
	public void loginWithWrongPasswordFailsWithItsCode() {
		Outcome<Member> o = new Outcome<>();
		core.login(o, "alice@example.com", "wrong", false, "test");
		// A wrong password fails with API_ERR_AUTH_MEMBER and leaves no one logged in.
		assertEquals(ErrorCode.API_ERR_AUTH_MEMBER, ((ApiFailException) o.error()).resultCode);
		assertFalse(core.isLoggedIn());
	}

	@Test
	public void register() {
		Outcome<RegisterResult> o = new Outcome<>();
		core.register(o, "erin@example.com", "Erin", "erin123");
		RegisterResult r = o.get();
		World.Member m = StubServer.world().byEmail("erin@example.com");
		// Registering also logs the new member in: the id matches the server record and
		// getLoginMember carries the nickname.
		assertEquals(m.id, r.getMember().getMemberId());
		assertEquals("Erin", core.getLoginMember().getNickname());
	}

	@Test
	public void logout() {
		loginAlice();
		Outcome<Boolean> o = new Outcome<>();
		core.logout(o);
		assertTrue(o.get());
		assertFalse(core.isLoggedIn());
		// Logout fires the delegate once and removes Alice's only session from the server.
		assertEquals(1, logouts);
		assertTrue(StubServer.world().sessions.isEmpty());
	}

	@Test
	public void memberInfo() {
		loginAlice();
		Outcome<MemberInfo> o = new Outcome<>();
		core.getMember(o, 2);
		// Member 2 is Bob.
		assertEquals("Bob", o.get().getNickname());
	}

	@Test
	public void memberAppInfo() {
		loginAlice();
		Outcome<MemberAppInfo> o = new Outcome<>();
		// true means the job was started; while logged out this returns false (see
		// callsNeedingLoginAreRefusedWhileLoggedOut).
		assertTrue(core.getMemberAppInfo(o));
		MemberAppInfo info = o.get();
		assertEquals(3, info.getRankSummary().getGlobalRank());
		assertEquals(2, info.getRankSummary().getFriendRank());
		assertEquals(1, info.getAchvSummary().getAchievedCount());
	}

	@Test
	public void areas() {
		Outcome<List<District>> districts = new Outcome<>();
		core.listDistrict(districts);
		assertEquals("Seoul", districts.get().get(0).getDistrictName());
		Outcome<List<District>> counties = new Outcome<>();
		core.listCounty(counties, 2);
		assertEquals("Haeundae-gu", counties.get().get(0).getCountyName());
	}

	@Test
	public void pushTokenRegisterAndUnregister() {
		loginAlice();
		Map<String, String> tokens = StubServer.world().pushTokens;
		Outcome<Boolean> reg = new Outcome<>();
		core.registerC2DM("reg-42", reg);
		assertTrue(reg.get());
		// The server keeps the token under "1:100" and drops that key on unregister.
		assertEquals("reg-42", tokens.get("1:100"));
		Outcome<Boolean> unreg = new Outcome<>();
		core.unRegisterC2DM(unreg);
		assertTrue(unreg.get());
		assertFalse(tokens.containsKey("1:100"));
	}

	@Test
	public void deviceReset() {
		Outcome<Member> login = new Outcome<>();
		core.autoLogin(login, "test");
		// No one is logged in here, so this is the member autoLogin returns for the device.
		long anonymous = login.get().getMemberId();
		Outcome<Boolean> o = new Outcome<>();
		assertTrue(core.unregisterDevice(o));
		assertTrue(o.get());
		// After unregisterDevice the server has no devices and no longer has that member, and no
		// token is kept locally.
		assertTrue(StubServer.world().devices.isEmpty());
		assertFalse(StubServer.world().members.containsKey(anonymous));
		assertNull(keptToken());
	}

	// ---- the rules these jobs rest on ----

	@Test
	public void autoLoginAfterRestartSendsKeptToken() {
		loginAlice();
		// Re-initialising keeps the stored token, so autoLogin without a password comes back as
		// member 1.
		core = start();
		Outcome<Member> o = new Outcome<>();
		core.autoLogin(o, "test");
		assertEquals(1, o.get().getMemberId());
	}

	@Test
	public void autoLoginAfterLogoutAsksForPassword() {
		loginAlice();
		Outcome<Boolean> out = new Outcome<>();
		core.logout(out);
		out.get();
		// Each callback writes a different marker, so reaching any path but onPasswdNeeded fails
		// the assert.
		final String[] asked = new String[1];
		core.autoLogin(new AutologinCallback() {
			@Override
			public void onLoginSuccess(Member member) {
				asked[0] = "success";
			}

			@Override
			public void onAdultAuthRequired(Member member) {
				asked[0] = "adult";
			}

			@Override
			public void onPasswdNeeded(String email, String nickname, String profileImgUrl) {
				asked[0] = email;
			}

			@Override
			public void onMemberMergeNeeded(String email, String nickname, String profileImgUrl) {
				asked[0] = "merge";
			}

			@Override
			public void onFail(Throwable e) {
				asked[0] = e.toString();
			}
		}, "test");
		// Waits until any callback has run, because autoLogin is not given an Outcome here.
		TestSupport.idleUntil(() -> asked[0] != null);
		assertEquals("alice@example.com", asked[0]);
	}

	@Test
	public void expiredTokenLogsOut() {
		loginAlice();
		// The server forgets Alice's token, so the next call that needs it sees an expired token.
		StubServer.world().sessions.clear();
		Outcome<MemberInfo> o = new Outcome<>();
		core.getMember(o, 0);
		// Expiry reaches the caller as TokenExpiredException, PPCore logs out, and the delegate
		// fires once.
		assertTrue(o.error() instanceof TokenExpiredException);
		assertFalse(core.isLoggedIn());
		assertEquals(1, logouts);
	}

	@Test
	public void callsNeedingLoginAreRefusedWhileLoggedOut() {
		// A job that needs a login returns false at once, while logout reports
		// TaskCanceledException through its callback.
		assertFalse(core.getMemberAppInfo(new Outcome<MemberAppInfo>()));
		Outcome<Boolean> o = new Outcome<>();
		core.logout(o);
		assertTrue(o.error() instanceof TaskCanceledException);
	}

	@Test
	public void compositeFailsOnItsFailingItem() {
		loginAlice();
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem("app", RequestFactory.APP_INFO, Util.newMap("app_id", TestSupport.APP_ID)));
		// Notice 999 makes this item fail. The whole composite then fails with that item's code,
		// even though the app item succeeds.
		req.addReqItem(new CompositeReqItem("notice", RequestFactory.GET_NOTICE, Util.newMap("app_id", TestSupport.APP_ID, "notice_id", 999)));
		Outcome<Map<String, CompositeRespItem>> o = new Outcome<>();
		core.executeCompositeReq(o, req, null);
		assertEquals(ErrorCode.API_ERR_REQ_WRONG, ((ApiFailException) o.error()).resultCode);
	}
}
