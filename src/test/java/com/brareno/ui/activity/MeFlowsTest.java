/*
 * These tests run the Me tab and the member settings as Alice, reached through the Unity facade's
 * openHome. setUp initialises the facade, logs Alice in and keeps her member record from the
 * World, which each test reads after acting to see what the server kept. A flow taps into a
 * screen, acts on it or on its dialog, and where a child screen finishes, hands its result back to
 * the parent so the parent refreshes. What reached the game is checked through the UnityMessages
 * rule, by message name and, where given, its payload.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.activity.DashboardScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.dialog.PPTwtLogin;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.PPDialogEditItem;
import com.brareno.unity3d.PPFacade;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab and the settings, reached from Unity's openHome 1 as Alice: what each change
 * shows, what the stand-in server keeps and what reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFlowsTest {

	@Rule
	public final TestSupport.UnityMessages unity = new TestSupport.UnityMessages();
	private PPFacade facade;
	private World.Member alice;

	@Before
	public void setUp() {
		facade = Flows.unity(Flows.host());
		TestSupport.login("alice@example.com", "alice123");
		// Member 1 is Alice; this record is the World's own, so it shows what the server has kept
		// after each flow.
		alice = StubServer.world().members.get(1L);
	}

	private PPMainMe meTab() {
		// openHome with 1 opens the dashboard on the Me tab; tab fails unless the current tab
		// starts PPMainMe.
		facade.openHome(1);
		return tab(loaded(BrareNoMain.class), PPMainMe.class);
	}

	private PPMemberSetting settings() {
		click(meTab(), "pp_main_me_setting");
		return loaded(PPMemberSetting.class);
	}

	/** Taps a member row (0 e-mail, 1 nickname, 2 password) of the settings. */
	private PPMemberSettingInput edit(PPMemberSetting settings, int row) {
		// Each row opens the same input screen, set up for that field.
		Flows.tap(list(settings, "pp_setting_list_member"), row);
		return loaded(PPMemberSettingInput.class);
	}

	private static void enter(PPMemberSettingInput input, String value) {
		((EditText) Flows.view(input, "pp_setting_input")).setText(value);
		// The text must be set before the confirm tap, which sends it and lets the SDK work.
		click(input, "pp_setting_btn_confirm");
	}

	/** The current-password dialog that an e-mail or password input screen opens with. */
	private static PasswordInputDiag passwordDialog() {
		// Valid only right after an e-mail or password input screen has opened, since it takes the
		// latest dialog shown.
		return (PasswordInputDiag) ShadowDialog.getLatestDialog();
	}

	private static void typePassword(PasswordInputDiag diag, String passwd) {
		((EditText) diag.findViewById(ResourceUtil.get_id("pp_diag_check_passwd_password"))).setText(passwd);
		diag.getOkButton().performClick();
		TestSupport.idle();
	}

	@Test
	public void changeNicknameShowsItAndTellsTheGame() {
		PPMemberSetting settings = settings();
		// The password row shows a mask in place of the value.
		assertEquals(List.of("E-mail alice@example.com", "Nickname Alice", "Password *********"),
				Flows.rows(list(settings, "pp_setting_list_member"), "pp_row_label", "pp_row_value"));
		PPMemberSettingInput input = edit(settings, 1);
		enter(input, "Alicia");
		// Handing the input screen's result back makes the settings list show the new nickname.
		result(input, settings);

		assertEquals("Alicia", alice.nickname);
		assertEquals("Nickname Alicia", Flows.rows(list(settings, "pp_setting_list_member"), "pp_row_label", "pp_row_value").get(1));
		// The game is told the new nickname as a JSON payload.
		assertTrue(unity.sent("didUpdateNickname", "{\"nickname\":\"Alicia\"}"));
	}

	@Test
	public void changeEmailAfterPassword() {
		PPMemberSetting settings = settings();
		PPMemberSettingInput input = edit(settings, 0);
		// The current password must be given in the dialog before the new e-mail is entered.
		typePassword(passwordDialog(), "alice123");
		enter(input, "alice@example.org");
		result(input, settings);

		assertEquals("alice@example.org", alice.email);
		assertEquals("E-mail alice@example.org", Flows.rows(list(settings, "pp_setting_list_member"), "pp_row_label", "pp_row_value").get(0));
	}

	@Test
	public void changePasswordRefusesEmptyAndWrongOldPassword() {
		PPMemberSettingInput input = edit(settings(), 2);
		PasswordInputDiag asked = passwordDialog();
		typePassword(asked, "");
		// An empty password shows a toast and leaves the dialog open.
		assertEquals(input.getString(ResourceUtil.get_string("pp_signup_pass_wrong")), ShadowToast.getTextOfLatestToast());
		assertTrue(asked.isShowing());

		typePassword(asked, "wrong-password");
		// A wrong one shows an alert with the wrong-password text, and the dialog still stays
		// open.
		Dialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(refused.getWindow().getDecorView()).contains(input.getString(ResourceUtil.get_string("pp_check_passwd_wrong_passwd"))));
		assertTrue(asked.isShowing());

		// The right one is kept for the update, which the server accepts only with it.
		typePassword(asked, "alice123");
		enter(input, "alice456");
		// No result is handed back here; the input screen finishing and the World's new password
		// are what is checked.
		assertTrue(input.isFinishing());
		assertEquals("alice456", alice.passwd);
	}

	@Test
	public void meTabShowsProfileAndChangesFeeling() {
		PPMainMe me = meTab();
		assertEquals("Alice", Flows.text(me, "pp_player_nick"));
		assertEquals("Ready to play", Flows.text(me, "pp_player_feeling"));
		// Tapping the feeling asks for dialog 4. Android creates a dialog before it prepares it;
		// Robolectric's showDialog prepares it first, so it is shown here as Android shows it.
		AlertDialog diag = (AlertDialog) me.onCreateDialog(4);
		// create runs before onPrepareDialog, the order the comment above gives for Android.
		diag.create();
		me.onPrepareDialog(4, diag);
		diag.show();
		((EditText) diag.findViewById(888)).setText("Out for a run");
		diag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		assertEquals("Out for a run", alice.feeling);
		assertEquals("Out for a run", Flows.text(me, "pp_player_feeling"));
	}

	@Test
	public void friendAcceptModeFollowsTheBox() {
		// The box starts checked; one tap switches Alice to accepting by hand, both in the World
		// and in PPCore's login member.
		CheckBox box = (CheckBox) Flows.view(settings(), "pp_member_friend_request_aac");
		assertTrue(box.isChecked());
		box.performClick();
		TestSupport.idle();
		assertEquals("MANUAL", alice.friendAccept);
		assertEquals("MANUAL", PPCore.getInstance().getLoginMember().getFriendAcceptCd());
	}

	@Test
	public void profileImageFromEmoticonPickerTellsTheGame() {
		PPMainMe me = meTab();
		click(me, "pp_player_image");
		// Gallery or emoticons (no camera here): the emoticons.
		ShadowAlertDialog sheet = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		sheet.clickOnItem(sheet.getItems().length - 1);
		PPChooseEmoticon picker = loaded(PPChooseEmoticon.class);
		GridView grid = (GridView) Flows.view(picker, "pp_choose_emoticon_grid");
		// Tapping grid item 20 picks an emoticon, after which the picker finishes and its result
		// goes to the Me tab.
		grid.performItemClick(grid.getAdapter().getView(20, null, grid), 20, 20);
		result(picker, me);

		// The server keeps the new image under Alice's profile name, with non-empty bytes.
		assertTrue(alice.profileImg.startsWith("profile_1_"));
		assertTrue(StubServer.world().images.get(alice.profileImg).length > 0);
		assertTrue(unity.sent("didUpdateProfile", ""));
	}

	@Test
	public void connectAndDisconnectTwitterTellsTheGame() {
		PPMemberSetting settings = settings();
		ListView sns = list(settings, "pp_setting_list_sns");
		// Both services start logged out; the Twitter row is row 1.
		assertEquals(List.of("Facebook Log in", "Twitter Log in"), Flows.rows(sns, "pp_name", "pp_button"));
		clickInRow(sns, 1, "pp_button");
		PPTwtLogin login = loaded(PPTwtLogin.class);
		((PPDialogEditItem) Flows.view(login, "pp_diag_twt_login_id")).getEdit().setText("newbird");
		((PPDialogEditItem) Flows.view(login, "pp_diag_twt_login_password")).getEdit().setText("newbird1");
		click(login, "pp_diag_twt_login_btn");
		result(login, settings);

		assertEquals("newbird", alice.sns.get("TWT").name);
		assertTrue(unity.sent("didChangeTwitterInterlock", "{\"Interlocked\":1}"));
		// The list view is looked up again before reading the Twitter row's new button text.
		sns = list(settings, "pp_setting_list_sns");
		assertEquals("Twitter Log out", Flows.rows(sns, "pp_name", "pp_button").get(1));

		// A second tap on the same button logs out at once, with no login screen and no result to
		// hand back.
		clickInRow(sns, 1, "pp_button");
		assertFalse(alice.sns.containsKey("TWT"));
		assertFalse(PPCore.getInstance().isSnsConnected(SnsService.TWT));
		assertTrue(unity.sent("didChangeTwitterInterlock", "{\"Interlocked\":0}"));
	}

	@Test
	public void logoutTellsTheGameAndLeavesTheDashboard() {
		PPMemberSetting settings = settings();
		click(settings, "pp_setting_btn_logout");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the logout ends the session on the server and locally, finishes the settings
		// screen and tells the game both that Alice logged out and that the view closed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();

		assertFalse(PPCore.getInstance().isLoggedIn());
		assertTrue(StubServer.world().sessions.isEmpty());
		assertTrue(settings.isFinishing());
		assertTrue(unity.sent("didLogOut", ""));
		assertTrue(unity.sent("didCloseBrareNoView"));
	}
}
