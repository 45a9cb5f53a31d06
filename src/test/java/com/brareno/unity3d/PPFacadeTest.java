/*
 * Robolectric tests that drive PPFacade one script line at a time through UnityHostExample.call
 * and check the messages it sends to Unity. Each test starts a facade in setUp. Most tests first
 * run the initializeBrareNo line and autoLogin against StubServer, whose World holds the members
 * and devices the tests read or change. The UnityMessages rule collects what the facade sends:
 * last gives the newest message for a script method, and printed gives the printed output.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.brareno.example.UnityHostExample;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The Unity jobs: each PPFacade call as a script line, checked by the UnitySendMessage it gives. */
@RunWith(RobolectricTestRunner.class)
public class PPFacadeTest {

	/**
	 * Tests build variants of this line with String.replace: a wrong secret makes autoLogin fail,
	 * and another pay gate token changes the purchase path.
	 */
	private static final String INIT = "initializeBrareNo BrareNoManager 100 demo-app-key demo-app-secret false 1 KOR false LANDSCAPE WARN PAYGATE \"\"";

	/**
	 * last(method) gives null when no message was sent for that method, as the refusal and failure
	 * tests rely on.
	 */
	@Rule
	public final TestSupport.UnityMessages unity = new TestSupport.UnityMessages();
	private PPFacade facade;

	@Before
	public void setUp() throws Exception {
		facade = UnityHostExample.start();
	}

	/**
	 * Gives the value the facade method returned; a thrown exception comes back as the returned
	 * object, as callBeforeInitializeBrareNoIsRefused shows.
	 */
	private Object call(String line) throws Exception {
		return UnityHostExample.call(facade, line);
	}

	/** Initialises and auto-logs in as the device's new anonymous member. */
	private World.Member logIn() throws Exception {
		call(INIT);
		call("autoLogin");
		World w = StubServer.world();
		// Takes whichever device entry comes first, so it finds the new member only while this
		// login's device is the only one in the world.
		return w.members.get(w.devices.values().iterator().next());
	}

	@Test
	public void initializeBrareNoRunsOnlyOnce() throws Exception {
		assertEquals(true, call(INIT));
		// A second initializeBrareNo gives false even though one argument differs from the first.
		assertEquals(false, call(INIT.replace("PAYGATE", "GOOGLEPLAY")));
	}

	@Test
	public void callBeforeInitializeBrareNoIsRefused() throws Exception {
		// Clears PPImpl's static instance by reflection so that the facade sees no initialisation.
		ReflectionHelpers.setStaticField(PPImpl.class, "instance", null);
		assertTrue(call("myProfile") instanceof IllegalStateException);
		assertEquals(null, unity.last("failedToRetrieveMyProfile"));
	}

	@Test
	public void autoLoginSendsNickname() throws Exception {
		World.Member m = logIn();
		assertTrue(unity.last("didAutoLogIn"), unity.last("didAutoLogIn").startsWith("{\"nickname\":\"" + m.nickname + "\""));
	}

	@Test
	public void autoLoginFailsOnServerError() throws Exception {
		// With the wrong secret, the server refuses the app, so failedToAutoLogIn gets an empty
		// message and didAutoLogIn gets none.
		call(INIT.replace("demo-app-secret", "wrong-secret"));
		call("autoLogin");
		assertEquals("", unity.last("failedToAutoLogIn"));
		assertEquals(null, unity.last("didAutoLogIn"));
	}

	@Test
	public void myProfile() throws Exception {
		World.Member m = logIn();
		call("myProfile");
		assertTrue(unity.last("didRetrieveMyProfile"), unity.last("didRetrieveMyProfile").contains("\"memberId\":" + m.id));
	}

	@Test
	public void updateMyScoreShowsInFullList() throws Exception {
		World.Member m = logIn();
		call("updateMyScore 1200 1000 \"\"");
		assertTrue(unity.last("didUpdateMyScore"), unity.last("didUpdateMyScore").contains("\"score\":1200"));
		// The full list for leaderboard 1000 must contain the score 1200 just sent and the
		// member's nickname.
		call("fullListFromLeaderboard 1000 1 3 \"\" 0 10");
		String ranks = unity.last("didRetrieveFullRankingInfos");
		assertTrue(ranks, ranks.contains("1200") && ranks.contains(m.nickname));
		call("adjoinfullListFromLeaderboard 1000 1 3 \"\" 5");
		JsonObject around = JsonParser.parseString(unity.last("didRetrieveAdjoinFullRankingInfos")).getAsJsonObject();
		for (JsonElement row : around.getAsJsonArray("rankingPayload")) {
			JsonObject r = row.getAsJsonObject();
			assertEquals(r.get("memberId").getAsLong() == m.id ? "Y" : "N", r.get("selfflag").getAsString());
		}
		// The loop passes on an all-"N" payload, so this check also requires the member's own row
		// to be among the adjoining rows.
		assertTrue(around.toString(), around.toString().contains("\"selfflag\":\"Y\""));
	}

	@Test
	public void displaySDKVersionFalseTakesTheVersionOutOfTitles() throws Exception {
		World.Member m = logIn();
		// By default UIHelper.getUserName appends " 1.0" to the nickname, and displaySDKVersion
		// false drops it.
		assertEquals(m.nickname + " 1.0", UIHelper.getUserName(RuntimeEnvironment.getApplication()));
		call("displaySDKVersion false");
		assertEquals(m.nickname, UIHelper.getUserName(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void listAchievements() throws Exception {
		logIn();
		call("listAchievements");
		assertTrue(unity.last("didRetrieveAchievementInfos"), unity.last("didRetrieveAchievementInfos").contains("\"achievementId\":1"));
	}

	@Test
	public void unlockMyAchievement() throws Exception {
		logIn();
		call("unlockMyAchievement 3");
		String unlocked = unity.last("didUnlockMyAchievement");
		assertTrue(unlocked, unlocked.contains("\"unlock_yn\":\"Y\"") && unlocked.contains("\"lock_yn\":\"N\""));
	}

	@Test
	public void storageSavesAndReadsBack() throws Exception {
		logIn();
		// Quotes keep "level 7", with its space, as one argument, and "" in other lines passes an
		// empty one.
		call("saveValueToStorage 1 \"level 7\" progress");
		assertEquals("{\"result\":true}", unity.last("didSaveValueToStorage"));
		call("getValueFromStorage 1 0 progress");
		assertTrue(unity.last("didGetValueFromStorage"), unity.last("didGetValueFromStorage").contains("level 7"));
	}

	@Test
	public void listNotices() throws Exception {
		logIn();
		call("listNotices 0 10");
		assertTrue(unity.last("didListNotices"), unity.last("didListNotices").contains("Maintenance"));
	}

	@Test
	public void listQuestgroups() throws Exception {
		logIn();
		call("listQuestgroups");
		assertTrue(unity.last("didListQuestGroups"), unity.last("didListQuestGroups").contains("Daily Quests"));
	}

	@Test
	public void listProducts() throws Exception {
		logIn();
		call("listProducts");
		assertTrue(unity.last("didListProducts"), unity.last("didListProducts").contains("\"product_name\":\"Health Potion\""));
	}

	@Test
	public void postToFacebook() throws Exception {
		World.Member m = logIn();
		// the member connects Facebook (as PPFbLogin would); the next login reports it
		World.Sns fb = new World.Sns();
		fb.cd = "FB";
		fb.userSrl = "fb-" + m.id;
		fb.name = m.nickname;
		fb.token = "fb-token";
		m.sns.put("FB", fb);
		// Logging in again is what carries the newly added FB entry into the facade before the
		// post.
		call("autoLogin");
		call("postToFacebook \"high score!\"");
		// A successful post is reported as didPostToFacebook with an empty message.
		assertEquals("", unity.last("didPostToFacebook"));
	}

	@Test
	public void osVersionAndModelName() throws Exception {
		// These calls need no initialisation and return the Robolectric Build values directly.
		assertEquals(Build.VERSION.RELEASE, call("getOsVersion"));
		assertEquals(Build.MODEL, call("getModelName"));
	}

	/** PPPaymentActivity finishes cancelled on T store here (its input screen is a plug-in). */
	@Test
	public void openPurchaseRelaysPaymentResult() throws Exception {
		call(INIT.replace("PAYGATE", "TSTORE"));
		call("autoLogin");
		call("openPurchaseGameCurrencyProduct 1");
		// Both purchase calls report the cancelled payment through their failed callbacks, with
		// the same ResultCode in the message.
		assertTrue(unity.last("failedToOpenPurchaseGameCurrencyProduct"), unity.last("failedToOpenPurchaseGameCurrencyProduct").contains("\"ResultCode\":\"20000\""));
		call("openPurchase inapp.1 1 APP \"\" 0");
		assertTrue(unity.last("failedToOpenPurchase"), unity.last("failedToOpenPurchase").contains("\"ResultCode\":\"20000\""));
	}

	@Test
	public void openHomeBringsUpDashboard() throws Exception {
		World.Member m = logIn();
		// the member signs up (as PPSignup would): an anonymous one is sent to the merge screen instead
		m.anonymous = false;
		m.email = "guest@example.com";
		m.passwd = "guest123";
		call("autoLogin");
		call("openHome 0");
		// The printed output names the screens that were shown, so the test checks that the main
		// and game screens appeared and the error screen did not.
		String shown = unity.printed();
		assertTrue(shown, shown.contains("[BrareNoMain]") && shown.contains("[PPMainGame] | Demo Game"));
		assertFalse(shown, shown.contains("[PPError]"));
	}
}
