/*
 * Tests the error screen reached two ways: a dashboard tab whose game detail request fails starts
 * it for a result, and a hand-built Intent starts it with a connection-failure type. Each test
 * checks which views that error type shows and how the screen finishes. Before each test a
 * delegate is installed that records every UI type reported as disappearing, so the close button's
 * single report and the reload button's lack of one can both be asserted.
 */
package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.brareno.core.exception.ApiFailException;
import com.brareno.stubserver.StubServer;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate.UIType;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.activity.BrareNoMain.TabId;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The error screen that a failing dashboard screen opens, and how it closes. */
@RunWith(RobolectricTestRunner.class)
public class PPErrorTest {

	/**
	 * Filled by the delegate's onBrareNoDisappear in call order; JUnit makes a new test object for
	 * each test method, so each test starts with an empty list.
	 */
	private final List<UIType> disappeared = new ArrayList<>();
	private PP pp;

	@Before
	public void setUp() {
		// The SDK is initialised before each test with a delegate whose only job is to record
		// disappear reports.
		pp = TestSupport.initSdk(new PPDelegateImpl() {
			@Override
			public void onBrareNoDisappear(UIType type) {
				disappeared.add(type);
			}
		});
	}

	@Test
	public void failedDashboardScreenOpensErrorScreenWhoseCloseReportsDisappear() {
		TestSupport.login("alice@example.com", "alice123");
		pp.openDashboard(Flows.host(), TabId.Me);
		PPMainMe me = DashboardScreens.tab(DashboardScreens.loaded(BrareNoMain.class), PPMainMe.class);
		// Puzzle Town leaves the platform while Alice looks at her games: the stand-in refuses its info.
		StubServer.world().apps.remove(400L);
		// Tapping row index 1 of the games list opens the game detail screen, whose request then
		// fails because the app was removed above.
		Flows.tap(DashboardScreens.list(me, "pp_main_me_games"), 1);
		PPGameInfo info = Flows.next(PPGameInfo.class);
		// Robolectric keeps one queue of screens started for a result: the tab's start of
		// PPGameInfo may still stand before the error screen.
		IntentForResult[] error = new IntentForResult[1];
		// Started-for-result intents are taken one at a time until one targets PPError. Others,
		// such as the tab's start of PPGameInfo, are dropped. error[0] stays null until a match,
		// so the loop stops at the first PPError. The one-slot array lets the lambda store its
		// find.
		TestSupport.idleUntil(() -> {
			for (IntentForResult r; error[0] == null && (r = shadowOf(info).getNextStartedActivityForResult()) != null;) {
				error[0] = PPError.class.getName().equals(r.intent.getComponent().getClassName()) ? r : null;
			}
			return error[0] != null;
		});
		IntentForResult started = error[0];
		// The failure's exception class reaches the screen as its fully qualified name in the
		// ERROR_TYPE extra.
		assertEquals(ApiFailException.class.getName(), started.intent.getStringExtra("ERROR_TYPE"));
		// The error screen is built from the captured Intent, as Android would after the start.
		PPError screen = Robolectric.buildActivity(PPError.class, started.intent).setup().get();
		// Not a connection failure: the explanation shows and no reload is offered.
		assertEquals(View.VISIBLE, Flows.view(screen, "pp_error_tv_content").getVisibility());
		assertEquals(View.GONE, Flows.view(screen, "pp_btn_reload").getVisibility());

		// Closing finishes the screen and reports exactly one disappear, of the DASHBOARD type.
		Flows.view(screen, "pp_topstatus_close").performClick();
		assertTrue(screen.isFinishing());
		assertEquals(List.of(UIType.DASHBOARD), disappeared);
	}

	@Test
	public void connectionFailureOffersReloadThatAsksTheScreenToReload() {
		// Built by hand with ERROR_TYPE set to ConnectException's name, plus WHITELABEL and a
		// LEADERBOARD UI_TYPE, so no server or dashboard is needed.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PPError.class)
				.putExtra("ERROR_TYPE", ConnectException.class.getName()).putExtra("WHITELABEL", true)
				.putExtra("UI_TYPE", UIType.LEADERBOARD);
		PPError error = Robolectric.buildActivity(PPError.class, open).setup().get();
		assertEquals(View.GONE, Flows.view(error, "pp_error_tv_content").getVisibility());

		// Reload finishes the screen with result code 1123888 as the caller's cue to reload.
		// Unlike close, it reports no disappear.
		Flows.view(error, "pp_btn_reload").performClick();
		assertTrue(error.isFinishing());
		assertEquals(1123888, shadowOf(error).getResultCode());
		assertTrue(disappeared.isEmpty());
	}
}
