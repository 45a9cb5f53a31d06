/*
 * Drives the SDK's login screens end to end under Robolectric. Each test starts a flow through PP
 * (openSignUp, autoLogin then handleAutoLoginResult, openDashboard) or through the Unity facade,
 * then steps through the screens with Screens, whose type, press and answer calls each settle
 * until no screen starts or finishes. Most tests end by checking three things together: the host's
 * result code, the Member handed to the game delegate, and the server-side World record read
 * through StubServer.world(). setUp gives each test a fresh SDK, delegate fields and screen stack,
 * and tests that need app 300 re-init PP before logging in.
 */
package com.brareno.ui.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;

import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.YN;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.AutoLoginResultHandlerImpl;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.activity.PPChooseEmoticon;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.unity3d.PPFacade;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login, sign-up, merge and first-run screens, from PP.openSignUp (or
 * handleAutoLoginResult after auto-login) to what reaches the game, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

	/**
	 * Captures the messages the SDK sends toward Unity, so unityOpenLogin can read the last one
	 * sent under a given name; printed() serves as the assertion message.
	 */
	@Rule
	public final TestSupport.UnityMessages unity = new TestSupport.UnityMessages();
	/**
	 * Set only by the delegate's onLogin and null until a login reaches the game, so tests assert
	 * it null between a failed attempt and a successful one.
	 */
	private Member loggedIn;
	/**
	 * The error from the latest onLoginFail; auto-login tests poll it to know the first attempt
	 * has ended, then read its ApiFailException result code.
	 */
	private Throwable failed;
	/**
	 * Reassigned by tests that re-init with another config, so always go through this field rather
	 * than a reference kept from setUp.
	 */
	private PP pp;
	/**
	 * Built per test, so its host activity, screen stack, others and hostResult start empty.
	 */
	private Screens screens;

	/**
	 * The game-side delegate handed to the SDK at init; both callbacks only record what arrived,
	 * for the tests to assert afterwards.
	 */
	private final PPDelegateImpl game = new PPDelegateImpl() {
		@Override
		public void onLogin(Member member) {
			loggedIn = member;
		}

		@Override
		public void onLoginFail(boolean isAutoLogin, Throwable e) {
			failed = e;
		}
	};

	@Before
	public void setUp() {
		pp = TestSupport.initSdk(game);
		screens = new Screens();
	}

	/**
	 * Shared prefix for flows that start after a successful sign-up; it leaves the optional-info
	 * screen on top, and request code 5 (non-negative) makes the bottom screen's result reach
	 * screens.hostResult.
	 */
	private void signUp(String email, String nickname, String passwd) {
		pp.openSignUp(screens.host, 5);
		screens.settle().type("pp_diag_signup_email", email).type("pp_diag_signup_nick", nickname)
				.type("pp_diag_signup_pass", passwd).press("pp_diag_signup_apprvBtn");
	}

	/** Auto-logs in as the device's new anonymous member, who then scores 4321 on board 1000. */
	private World.Member anonymousWithScore() {
		// Auto-login completes off the test thread, so the helper idles until onLogin has set
		// loggedIn.
		pp.autoLogin();
		TestSupport.idleUntil(() -> loggedIn != null);
		// The score submit is awaited through its Outcome before the world is read, so the score
		// row exists.
		Outcome<ScorePostResult> score = new Outcome<>();
		pp.submitScore(new ScorePostParam(1000, 4321), score);
		score.get();
		// Returns the World record itself, so later asserts see what a merge does to this same
		// record (its email and anonymous flag).
		return StubServer.world().members.get(loggedIn.getMemberId());
	}

	/**
	 * Matches both the member id and the 4321 from anonymousWithScore, so it shows that the score
	 * stayed with the member after a merge.
	 */
	private static boolean scored(World.Member m) {
		return StubServer.world().scores.stream().anyMatch(x -> x.memberId == m.id && x.score == 4321);
	}

	@Test
	public void signUpWithEmailNicknameAndPassword() {
		pp.openSignUp(screens.host, 5);
		screens.settle().top(PPSignup.class);

		// Pressing sign-up with empty fields only shows the warnings.
		screens.press("pp_diag_signup_apprvBtn");
		// Only the e-mail warning text is pinned; the password warning just has to be visible,
		// since shown returns null for a hidden view.
		assertEquals(Screens.string("pp_signup_email_wrong"), screens.shown("pp_diag_signup_email_warn"));
		assertNotNull(screens.shown("pp_diag_signup_pass_warn"));
		screens.top(PPSignup.class);

		// The stand-in reports the e-mail and the nickname (filled in from the e-mail) as taken.
		screens.type("pp_diag_signup_email", "alice@example.com");
		assertEquals(Screens.string("pp_signup_email_wrong_already"), screens.shown("pp_diag_signup_email_warn"));
		assertEquals(Screens.string("pp_signup_nick_wrong_already"), screens.shown("pp_diag_signup_nick_warn"));

		// Each type settles, so the fresh values clear both warnings before the asserts run.
		screens.type("pp_diag_signup_email", "erin@example.com").type("pp_diag_signup_nick", "Erin").type("pp_diag_signup_pass", "erin123");
		assertNull(screens.shown("pp_diag_signup_email_warn"));
		assertNull(screens.shown("pp_diag_signup_nick_warn"));
		screens.press("pp_diag_signup_apprvBtn");

		// A successful sign-up walks two more screens, optional info and then the completion
		// screen, before the stack empties.
		screens.top(PPOptionalInfo.class);
		screens.press("pp_diag_optionalinfo_confirmBtn");
		screens.top(PPMemberMergeOk.class);
		screens.press("pp_diag_signup_ok_complete");

		// An empty stack plus RESULT_OK means the bottom screen finished and its result went to
		// the host.
		assertTrue(screens.isEmpty());
		assertEquals(Integer.valueOf(Activity.RESULT_OK), screens.hostResult);
		assertEquals("Erin", loggedIn.getNickname());
		// The server record must be the same member the game received, with the typed nickname and
		// no longer anonymous.
		World.Member erin = StubServer.world().byEmail("erin@example.com");
		assertEquals("Erin", erin.nickname);
		assertFalse(erin.anonymous);
		assertEquals(erin.id, loggedIn.getMemberId());
	}

	@Test
	public void logInWithExistingAccount() {
		pp.openSignUp(screens.host, 5);
		// The login screen is opened from the sign-up screen's login button, so sign-up stays
		// below it on the stack.
		screens.settle().press("pp_diag_signup_loginBtn").top(PPLogin.class);

		// The PPDialog covers itself with its loading overlay while the request runs.
		screens.type("pp_diag_login_email", "alice@example.com").type("pp_diag_login_pass", "wrong").view("pp_diag_btn_login").performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertNotNull(loading.findViewById(ResourceUtil.get_id("pp_loading_progress")));
		// Settling runs the failed request: the overlay is dismissed and a confirm dialog reports
		// the failure.
		screens.settle();
		assertFalse(loading.isShowing());
		assertEquals(Screens.string("pp_login_fail"), Screens.message());
		assertNull(loggedIn);
		// Confirming the error leaves the login screen up for a second try.
		screens.answer(DialogInterface.BUTTON_POSITIVE);

		screens.type("pp_diag_login_pass", "alice123").press("pp_diag_btn_login");
		assertTrue(screens.isEmpty());
		assertEquals(Integer.valueOf(Activity.RESULT_OK), screens.hostResult);
		// The correct password logs in as member 1, and getMemberInfo shows that the SDK kept that
		// member.
		assertEquals(1, loggedIn.getMemberId());
		assertEquals("Alice", pp.getMemberInfo().getNickname());
	}

	@Test
	public void resetPasswordSendsMail() {
		pp.openSignUp(screens.host, 5);
		screens.settle().press("pp_diag_signup_loginBtn").press("pp_diag_btn_forget_passwd").top(PPResetPasswd.class);

		// An unregistered address gets an error dialog and leaves the reset screen up.
		screens.type("pp_diag_reset_passwd_email", "nobody@example.com").press("pp_diag_reset_passwd_send_code");
		assertEquals(Screens.string("pp_err_message_fail_non_reg_email"), Screens.message());
		screens.answer(DialogInterface.BUTTON_POSITIVE);

		screens.type("pp_diag_reset_passwd_email", "alice@example.com").press("pp_diag_reset_passwd_send_code");
		// A registered address gets the success message, and confirming it returns to the login
		// screen below.
		assertEquals(Screens.string("pp_reset_passwd_success"), Screens.message());
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		screens.top(PPLogin.class);
	}

	@Test
	public void firstRunPasswordCheckAfterAutoLogin() {
		// Logs in once, then clears the server's sessions, so the next auto-login is refused with
		// the need-password code.
		TestSupport.login("alice@example.com", "alice123");
		StubServer.world().sessions.clear();

		pp.autoLogin();
		TestSupport.idleUntil(() -> failed != null);
		assertEquals(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, ((ApiFailException) failed).resultCode);
		// Turns the failure into the matching screen; request code 7 is non-negative, so that
		// screen's result reaches hostResult.
		pp.handleAutoLoginResult(screens.host, new AutoLoginResultHandlerImpl(), 7);
		screens.settle().top(PPFirstrunCheckPasswd.class);
		assertEquals("Alice", screens.shown("pp_diag_check_passwd_nickname"));

		screens.type("pp_check_passwd_pass", "wrong").press("pp_diag_check_passwd_btn");
		// A wrong password is reported with the password-format message on this screen, not the
		// generic login failure.
		assertEquals(Screens.string("pp_err_format_password"), Screens.message());
		screens.answer(DialogInterface.BUTTON_POSITIVE);

		screens.type("pp_check_passwd_pass", "alice123").press("pp_diag_check_passwd_btn");
		assertTrue(screens.isEmpty());
		assertEquals(Integer.valueOf(Activity.RESULT_OK), screens.hostResult);
		assertEquals(1, loggedIn.getMemberId());
	}

	@Test
	public void adultApprovalAfterAutoLogin() {
		// Re-inits with app 300's config, under which auto-login is refused with
		// API_ERR_AUTH_ADULT.
		pp = TestSupport.init(new PPConfig(300, "night-app-key", "night-app-secret", PPConfig.ApiServer.QA, PPConfig.Country.KOR, true, null), game);
		pp.autoLogin();
		TestSupport.idleUntil(() -> failed != null);
		assertEquals(ErrorCode.API_ERR_AUTH_ADULT, ((ApiFailException) failed).resultCode);
		pp.handleAutoLoginResult(screens.host, new AutoLoginResultHandlerImpl(), 7);
		screens.settle().top(PPAdultApprove.class);

		// Born in 2010: not an adult; the number is cleared for another try.
		screens.type("pp_diag_adult_name", "Kim").type("pp_diag_adult_ssn_1", "100101").type("pp_diag_adult_ssn_2", "3000000")
				.press("pp_diag_adult_approve_confirmBtn");
		// After the failure message, the number field is emptied for the retry, and nothing has
		// reached the game.
		assertEquals(Screens.string("pp_adult_auth_fail"), Screens.message());
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", screens.<EditText>view("pp_diag_adult_ssn_1").getText().toString());
		assertNull(loggedIn);

		// The name is kept from the first try, so only the two number fields are typed again.
		screens.type("pp_diag_adult_ssn_1", "900101").type("pp_diag_adult_ssn_2", "1000000").press("pp_diag_adult_approve_confirmBtn");
		assertTrue(screens.isEmpty());
		assertEquals(Integer.valueOf(Activity.RESULT_OK), screens.hostResult);
		// Approval is stored on the server member, and the SDK stops requiring adult auth.
		assertTrue(StubServer.world().members.get(loggedIn.getMemberId()).adult);
		assertFalse(PPCore.getInstance().isRequireAdultAuth());
	}

	@Test
	public void anExpiredTokenDuringAdultApprovalOpensLoginAndKeepsTheLoginGoing() {
		pp = TestSupport.init(new PPConfig(300, "night-app-key", "night-app-secret", PPConfig.ApiServer.QA, PPConfig.Country.KOR, true, null), game);
		pp.autoLogin();
		TestSupport.idleUntil(() -> failed != null);
		pp.handleAutoLoginResult(screens.host, new AutoLoginResultHandlerImpl(), 7);
		screens.settle().top(PPAdultApprove.class);

		// Reset so the later assertNull proves that no new onLoginFail arrives after the first
		// auto-login failure.
		failed = null;
		// With the sessions cleared, the approval request fails with an expired token.
		StubServer.world().sessions.clear();
		screens.type("pp_diag_adult_name", "Kim").type("pp_diag_adult_ssn_1", "900101").type("pp_diag_adult_ssn_2", "1000000")
				.press("pp_diag_adult_approve_confirmBtn");
		assertEquals(Screens.string("pp_err_token_expired"), Screens.message());
		screens.answer(DialogInterface.BUTTON_POSITIVE);
		// The token error opens the login screen instead of ending the flow: nothing reaches the
		// game and the host has no result yet.
		screens.top(PPLogin.class);
		assertNull(failed);
		assertNull(screens.hostResult);
	}

	@Test
	public void anonymousMemberMergesIntoNewAccount() {
		World.Member anonymous = anonymousWithScore();
		// With an anonymous member logged in, the dashboard opens the merge screen first.
		pp.openDashboard(screens.host);
		screens.settle().top(PPMemberMerge.class);

		screens.type("pp_diag_signup_email", "erin@example.com").type("pp_diag_signup_pass", "erin123").press("pp_diag_signup_apprvBtn");
		assertTrue(screens.isEmpty());
		// Screens does not drive the dashboard activity, so it only shows up in others once the
		// merge screen finishes.
		assertEquals(BrareNoMain.class.getName(), screens.others.get(0).getComponent().getClassName());
		// The same World record gains the e-mail, stops being anonymous and keeps its 4321 score.
		assertEquals("erin@example.com", anonymous.email);
		assertFalse(anonymous.anonymous);
		assertTrue(scored(anonymous));
		assertEquals(YN.N, pp.getMemberInfo().getAnonymousYn());
	}

	@Test
	public void anonymousMemberMergesIntoExistingAccount() {
		World.Member anonymous = anonymousWithScore();
		pp.openDashboard(screens.host);
		screens.settle().top(PPMemberMerge.class);

		screens.press("pp_diag_signup_loginBtn").type("pp_diag_login_email", "alice@example.com")
				.type("pp_diag_login_pass", "alice123").press("pp_diag_btn_login");
		// Logging in to an existing account asks for confirmation, showing that account's nickname
		// in the view named for the e-mail.
		screens.top(PPMemberMergeConfirm.class);
		assertEquals("Alice", screens.shown("pp_member_merge_confirm_email"));
		screens.press("pp_diag_btn_confirm");

		assertTrue(screens.isEmpty());
		assertEquals(BrareNoMain.class.getName(), screens.others.get(0).getComponent().getClassName());
		assertEquals(1, loggedIn.getMemberId());
		// The anonymous record is removed, and its score now belongs to member 1.
		assertFalse(StubServer.world().members.containsKey(anonymous.id));
		assertTrue(scored(StubServer.world().members.get(1L)));
	}

	@Test
	public void optionalInfoPicksProfileEmoticon() {
		signUp("erin@example.com", "Erin", "erin123");
		PPOptionalInfo info = screens.top(PPOptionalInfo.class);
		// Tapping the player-info image opens a list dialog of profile image types.
		screens.<PPPlayerInfo>view("pp_main_me_player_info").getImage().performClick();
		// The labels are read from the same string array the screen uses, and the entry at index 2
		// opens PPChooseEmoticon.
		String[] types = info.getResources().getStringArray(ResourceUtil.get_array("pp_profile_image_types"));
		screens.settle().pick(types[2]).top(PPChooseEmoticon.class);

		GridView grid = screens.view("pp_choose_emoticon_grid");
		// Simulates a tap on grid item 5, passing 5 as both position and id.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		// Choosing an item finishes the picker and returns to optional info; the server member now
		// has a profile image that exists in the image store.
		screens.settle().top(PPOptionalInfo.class);
		World.Member erin = StubServer.world().byEmail("erin@example.com");
		assertNotNull(erin.profileImg);
		assertTrue(StubServer.world().images.containsKey(erin.profileImg));

		screens.press("pp_diag_optionalinfo_confirmBtn").press("pp_diag_signup_ok_complete");
		assertEquals(erin.id, loggedIn.getMemberId());
	}

	@Test
	public void unityOpenLogin() {
		// The facade is given the host as Unity's current activity before it is initialised.
		UnityPlayer.currentActivity = screens.host;
		PPFacade facade = new PPFacade();
		facade.initializeBrareNo(screens.host, "BrareNoManager", 100, TestSupport.APP_KEY, TestSupport.APP_SECRET, true, 1, "KOR",
				false, "LANDSCAPE", "WARN", "PAYGATE", "");
		facade.openLogin();
		// Cancelling sign-up sends a failedToLogIn message whose JSON starts with an error key.
		screens.settle().press("pp_diag_signup_cancelBtn");
		assertTrue(unity.printed(), unity.last("failedToLogIn").startsWith("{\"error\""));

		facade.openLogin();
		screens.settle().press("pp_diag_signup_loginBtn").type("pp_diag_login_email", "alice@example.com")
				.type("pp_diag_login_pass", "alice123").press("pp_diag_btn_login");
		assertTrue(screens.isEmpty());
		// A successful login sends didLogIn with the member's nickname and adult flag as JSON.
		assertTrue(unity.printed(), unity.last("didLogIn").startsWith("{\"nickname\":\"Alice\",\"adult\":\"Y\""));
	}
}
