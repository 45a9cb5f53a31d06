/*
 * Drives the SDK's SNS login screens under Robolectric, combining Screens with direct calls into
 * the WebViewClient found inside the latest dialog in place of a real browser page. pageGoesTo
 * feeds a redirect URL to shouldOverrideUrlLoading, startedLoading and onReceivedError simulate
 * page events, and ended waits for a named background thread to exit. Successful paths finish in
 * loggedInWith, which checks that the stack emptied with RESULT_OK and that the server member the
 * game received holds the expected SNS link. Tests switch app or country by re-initialising PP
 * before opening sign-up.
 */
package com.brareno.ui.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aldanex.connect.AldanexConnectorDialog;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.activity.PPFindSnsFriend;
import com.brareno.ui.dialog.PPAldanexLogin;
import com.brareno.ui.dialog.PPChineseSnsLogin;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPSNSConnDialog;
import com.brareno.ui.dialog.PPTwtLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import weibo4android.OAuthConstant;

/**
 * The SNS logins, from PP.openSignUp to an extern login (Facebook, Twitter, Aldanex) or a
 * connected SNS (Weibo, Kaixin, from the sign-up's find-friend step), against the stand-in server
 * and the sign-in services' stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsLoginFlowsTest {

	/**
	 * Set by onLogin; loggedInWith reads the member id from it.
	 */
	private Member loggedIn;
	private PP pp;
	/**
	 * Field-initialised, so each test instance gets its own host activity and screen stack.
	 */
	private final Screens screens = new Screens();
	private final PPDelegateImpl game = new PPDelegateImpl() {
		@Override
		public void onLogin(Member member) {
			loggedIn = member;
		}
	};

	@Before
	public void setUp() {
		pp = TestSupport.initSdk(game);
	}

	/**
	 * Re-inits PP on the QA server for the given app and country, which decide which SNS options
	 * sign-up offers.
	 */
	private void init(long appId, String key, String secret, PPConfig.Country country) {
		pp = TestSupport.init(new PPConfig(appId, key, secret, PPConfig.ApiServer.QA, country, false, null), game);
	}

	/** The login reached the game, as the member holding the SNS link. */
	private World.Member loggedInWith(String snsCd) {
		assertTrue(screens.isEmpty());
		assertEquals(Integer.valueOf(Activity.RESULT_OK), screens.hostResult);
		// Reads the server's record for the member the game received, not the SDK's copy of it.
		World.Member m = StubServer.world().members.get(loggedIn.getMemberId());
		assertTrue(m.sns.containsKey(snsCd));
		return m;
	}

	/**
	 * Depth-first search of the view tree for the first WebView; returns null while the dialog has
	 * none yet, which the Weibo test polls on.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** Whether no thread of that name runs any more. */
	private static boolean ended(String thread) {
		// Scans every live thread by name, to wait until a background request thread such as WEIBO
		// or AldanexAPI has exited.
		return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(thread));
	}

	/** The sign-in page in the dialog that is up sends the browser on to url. */
	private void pageGoesTo(String url) {
		Dialog d = ShadowDialog.getLatestDialog();
		WebView w = webView(d.getWindow().getDecorView());
		// A null url replays the page's last loaded URL; the assert requires the client to take
		// over the redirect, i.e. shouldOverrideUrlLoading returns true.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url == null ? shadowOf(w).getLastLoadedUrl() : url));
		screens.settle();
	}

	@Test
	public void facebookLoginFromSignUp() {
		pp.openSignUp(screens.host, 5);
		screens.settle().press("pp_diag_facebook_signup_loginBtn").top(PPFbLogin.class);
		// The Facebook dialog's positive button completes the login as fb_user.
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("fb_user", loggedInWith("FB").nickname);
	}

	@Test
	public void twitterXAuthLoginFromSignUp() {
		pp.openSignUp(screens.host, 5);
		screens.settle().press("pp_diag_twitter_signup_loginBtn").top(PPTwtLogin.class);

		screens.type("pp_diag_twt_login_id", "bob_twt").type("pp_diag_twt_login_password", "wrong").press("pp_diag_signup_apprvBtn");
		// A wrong password shows the Twitter error and keeps the screen up.
		assertEquals(Screens.string("pp_err_twt_login_wrong"), Screens.message());
		screens.answer(DialogInterface.BUTTON_POSITIVE);

		screens.type("pp_diag_twt_login_password", "bobtwt").press("pp_diag_signup_apprvBtn");
		// The right password logs in as member 2, who holds the TWT link.
		assertEquals(2, loggedInWith("TWT").id);
	}

	/** Signs up in China, where the last step's find-friend offers Weibo and Kaixin, and picks one. */
	private void signUpThenFindFriendsOn(String sns) {
		// The China config makes the completion screen's find-friend step offer Weibo and Kaixin.
		init(TestSupport.APP_ID, TestSupport.APP_KEY, TestSupport.APP_SECRET, PPConfig.Country.CHN);
		pp.openSignUp(screens.host, 5);
		screens.settle().type("pp_diag_signup_email", "erin@example.com").type("pp_diag_signup_pass", "erin123")
				.press("pp_diag_signup_apprvBtn").press("pp_diag_optionalinfo_confirmBtn").press("pp_diag_signup_ok_find_frnd")
				.pick(Screens.string(sns)).top(PPChineseSnsLogin.class);
	}

	private void connectedTo(SnsService sns) {
		// The connection is recorded in the core, the friend finder is started outside Screens,
		// and the new member with that SNS linked reaches the game.
		assertTrue(PPCore.getInstance().isSnsConnected(sns));
		assertEquals(PPFindSnsFriend.class.getName(), screens.others.get(0).getComponent().getClassName());
		assertEquals("erin", loggedInWith(sns.name()).nickname);
	}

	@Test
	public void weiboConnectsThroughSnsConnDialog() {
		signUpThenFindFriendsOn("pp_sns_weibo");
		// The connect dialog and its WebView come from a background request, so the test polls
		// until both exist.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& webView(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
		pageGoesTo(null);
		// Settles inside the poll because the connection finishes on another thread and the
		// screens only close afterwards.
		TestSupport.idleUntil(() -> screens.settle().isEmpty());
		connectedTo(SnsService.WEIBO);
	}

	/** Weibo refusing the verifier ends the login, and one backed out of before its page opens opens none. */
	@Test
	public void weiboLoginThatCannotGoOnEndsWithoutConnecting() {
		synchronized (OAuthConstant.getInstance()) { // holds the request-token thread until the screen is gone
			signUpThenFindFriendsOn("pp_sns_weibo");
			// Cancelling the loading dialog and backing out close the login screen while the
			// request thread is still held.
			ShadowDialog.getLatestDialog().cancel();
			screens.top().onBackPressed();
			screens.settle();
		}
		// Once the WEIBO thread has exited, idling runs any work it posted; no connect dialog may
		// appear for the closed screen.
		TestSupport.idleUntil(() -> ended("WEIBO"));
		TestSupport.idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof PPSNSConnDialog);

		// A second try from the same completion screen must still open the login screen and its
		// connect dialog.
		screens.press("pp_diag_signup_ok_find_frnd").pick(Screens.string("pp_sns_weibo")).top(PPChineseSnsLogin.class);
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PPSNSConnDialog);
		pageGoesTo("brareno://weibo?oauth_token=t&oauth_verifier=refused");
		// The login screen closes and Weibo stays unconnected.
		TestSupport.idleUntil(() -> !(screens.settle().top() instanceof PPChineseSnsLogin));
		assertFalse(PPCore.getInstance().isSnsConnected(SnsService.WEIBO));
	}

	@Test
	public void kaixinConnectsAfterSignUp() {
		signUpThenFindFriendsOn("pp_sns_kaixin");
		// Kaixin connects through a confirm dialog's positive button, with no web page.
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		connectedTo(SnsService.KAIXIN);
	}

	@Test
	public void aldanexConnectorSignsUpForItsApps() {
		// Under app 215, sign-up opens straight into PPAldanexLogin without a button press.
		init(215, "matgo-app-key", "matgo-app-secret", PPConfig.Country.KOR);
		pp.openSignUp(screens.host, 5);
		screens.settle().top(PPAldanexLogin.class);
		// The callback URL carries the token in its fragment, and the linked SNS record must hold
		// exactly that token.
		pageGoesTo("http://app-host.example/mobile/externs/ALDANEX/callback#access_token=aldanex-token-1&expires_in=3600");
		assertEquals("aldanex-token-1", loggedInWith("ALDANEX").sns.get("ALDANEX").token);
	}

	/** App 300 requires adult authentication; in Korea its sign-up offers Aldanex, whose service says who is an adult. */
	@Test
	@Config(qualifiers = "ko")
	public void aldanexLoginOnAnAdultAppLetsInAdultsOnly() {
		pp = TestSupport.init(new PPConfig(300, "night-app-key", "night-app-secret", PPConfig.ApiServer.QA, PPConfig.Country.KOR, true, null), game);
		pp.openSignUp(screens.host, 5);
		screens.settle().press("pp_diag_aldanex_signup_loginBtn").top(PPAldanexLogin.class);
		pageGoesTo("http://app-host.example/mobile/externs/ALDANEX/callback#access_token=aldanex-minor");
		// The adult check runs off the main thread, so the test polls for the not-adult alert;
		// confirming it returns to sign-up.
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& Screens.string("pp_aldanex_not_adult").equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		screens.answer(DialogInterface.BUTTON_POSITIVE).top(PPSignup.class);

		screens.press("pp_diag_aldanex_signup_loginBtn").top(PPAldanexLogin.class);
		pageGoesTo("http://app-host.example/mobile/externs/ALDANEX/callback#access_token=aldanex-adult");
		TestSupport.idleUntil(() -> screens.settle().isEmpty());
		// The adult token completes the login, and the server member is marked adult.
		assertTrue(loggedInWith("ALDANEX").adult);
	}

	/** The Aldanex page's client, after the page began to load in the dialog that is up. */
	private static WebView startedLoading() {
		WebView w = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// Calls onPageStarted with the last loaded URL, as the WebView would when loading begins,
		// which brings up a loading dialog.
		shadowOf(w).getWebViewClient().onPageStarted(w, shadowOf(w).getLastLoadedUrl(), null);
		return w;
	}

	/**
	 * An Aldanex login that cannot go on (backed out of while loading, a page that fails to load,
	 * an adult check that fails) hands the sign-up back, and one left on its agree page does not
	 * end the next.
	 */
	@Test
	@Config(qualifiers = "ko")
	public void aldanexLoginThatCannotGoOnEndsAndALeftOneDoesNotEndTheNext() {
		pp = TestSupport.init(new PPConfig(300, "night-app-key", "night-app-secret", PPConfig.ApiServer.QA, PPConfig.Country.KOR, true, null), game);
		pp.openSignUp(screens.host, 5);
		screens.settle().press("pp_diag_aldanex_signup_loginBtn").top(PPAldanexLogin.class);
		startedLoading();
		// Cancelling while the page loads hands control back to sign-up.
		ShadowDialog.getLatestDialog().cancel();
		screens.settle().top(PPSignup.class);

		screens.press("pp_diag_aldanex_signup_loginBtn").top(PPAldanexLogin.class);
		WebView w = startedLoading();
		// The latest dialog after onPageStarted is the loading spinner, which must be hidden once
		// the error ends the login.
		Dialog spinner = ShadowDialog.getLatestDialog();
		// A connect error on the page ends the login.
		shadowOf(w).getWebViewClient().onReceivedError(w, WebViewClient.ERROR_CONNECT, "refused", shadowOf(w).getLastLoadedUrl());
		screens.settle().top(PPSignup.class);
		assertFalse(spinner.isShowing());

		screens.press("pp_diag_aldanex_signup_loginBtn").top(PPAldanexLogin.class);
		// A token the service does not recognise also returns to sign-up.
		pageGoesTo("http://app-host.example/mobile/externs/ALDANEX/callback#access_token=aldanex-unknown");
		TestSupport.idleUntil(() -> screens.settle().top() instanceof PPSignup);

		// Seeds shared preferences with an agreement flag and the minor's token, as a login left
		// on its agree page would.
		RuntimeEnvironment.getApplication().getSharedPreferences("pp_shared", Context.MODE_PRIVATE).edit()
				.putString(AldanexConnectorDialog.PMANGAGREE, "true").putString("pmangtoken", "aldanex-minor").commit();
		screens.press("pp_diag_aldanex_signup_loginBtn").top(PPAldanexLogin.class);
		// The background request that uses the saved token must end without closing the new login
		// screen.
		TestSupport.idleUntil(() -> ended("AldanexAPI"));
		screens.settle().top(PPAldanexLogin.class);
		// The fresh adult token then completes the login despite the earlier leftover state.
		pageGoesTo("http://app-host.example/mobile/externs/ALDANEX/callback#access_token=aldanex-adult");
		TestSupport.idleUntil(() -> screens.settle().isEmpty());
		assertTrue(loggedInWith("ALDANEX").adult);
	}
}
