/*
 * These tests drive the Friend tab and the friend screens under Robolectric, logging in through
 * TestSupport, opening the dashboard on its Friend tab and tapping down into each screen. Each
 * step takes the Activity the SDK started and waits for it to load, so a test reads only screens
 * that have fetched their data. Checks compare list rows as drawn by their adapters and the member
 * records in the World that StubServer.world() returns. Tests change that World before opening the
 * screen that should show the change, and read it back after acting.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.activity.DashboardScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.activity.BrareNoMain.TabId;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The Friend tab and the friend screens, from PP.openDashboard on the Friend tab. Demo
 * world: Alice's friends are Bob and Carol; Carol accepts friends by hand and Dave has asked her;
 * Bob is linked to Twitter, where his friends are dave_twt (Dave), newbird and carl_twt.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendFlowsTest {

	private PP pp;
	/**
	 * The stub server's World for this test; members are looked up by id, with 1 Alice, 2 Bob, 3
	 * Carol and 4 Dave in the tests below.
	 */
	private World world;

	@Before
	public void setUp() {
		// No delegate is passed, since these tests check only screens and the World.
		pp = TestSupport.initSdk(null);
		world = StubServer.world();
	}

	/**
	 * Logs in before opening the dashboard, then brings up the current tab's screen;
	 * DashboardScreens.tab fails unless that tab starts PPMainFriend.
	 */
	private PPMainFriend friendTab(String email, String passwd) {
		TestSupport.login(email, passwd);
		pp.openDashboard(Flows.host(), TabId.Friend);
		return tab(loaded(BrareNoMain.class), PPMainFriend.class);
	}

	/** The Friend tab's row: 0 friends, 1 requests, 2 messages. */
	private static <T extends Activity> T open(PPMainFriend tab, int row, Class<T> type) {
		// The tap starts the row's screen, which loaded picks up from the application's
		// started-Activity queue and asserts is of type.
		Flows.tap(list(tab, "pp_selector"), row);
		return loaded(type);
	}

	private PPFriendsFriends alicesFriends() {
		return open(friendTab("alice@example.com", "alice123"), 0, PPFriendsFriends.class);
	}

	/** Alice's friend Bob, who has made Dave his friend too. */
	private PPFriendInfo bobsInfo(PPFriendsFriends friends) {
		// Bob and Dave become friends both ways before the tap, so Bob's info screen lists Dave
		// when it loads; row 0 of Alice's friends is Bob.
		world.members.get(2L).friends.add(4L);
		world.members.get(4L).friends.add(2L);
		Flows.tap(list(friends, "pp_friendlist"), 0);
		return loaded(PPFriendInfo.class);
	}

	/** The find-friends sheet of the friends screen, and the item tapped on it. */
	private static void findFriends(PPFriendsFriends friends, int item) {
		click(friends, "pp_findfriend");
		// Item 0 leads to the member search and item 2 to the SNS friends screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		TestSupport.idle();
	}

	private static String requests() {
		// Reads the logged-in member's received requests from PPCore directly, not through a
		// screen, and joins their nicknames by commas; with no requests it returns "".
		Outcome<PagingList<FriendRequest>> o = new Outcome<>();
		PPCore.getInstance().getFrndReqList(o, new PagingParam(0L));
		StringBuilder s = new StringBuilder();
		for (FriendRequest r : o.get().getList()) {
			s.append(s.length() == 0 ? "" : ",").append(r.getNickname());
		}
		return s.toString();
	}

	@Test
	public void friendTabListsFriends() {
		PPMainFriend tab = friendTab("alice@example.com", "alice123");
		// "Messages (1)" counts the one unread thread with Bob.
		assertEquals(List.of("Friends", "Friend requests", "Messages (1)"), Flows.rows(list(tab, "pp_selector"), "pp_name"));

		PPFriendsFriends friends = open(tab, 0, PPFriendsFriends.class);
		assertEquals("2 friends", Flows.text(friends, "pp_friends_friends_curr_friends"));
		assertEquals(List.of("Bob", "Carol"), Flows.rows(list(friends, "pp_friendlist"), "pp_name"));
	}

	@Test
	public void friendInfoShowsFriendGamesAndFriends() {
		PPFriendInfo bob = bobsInfo(alicesFriends());
		assertEquals("Bob", Flows.text(bob, "pp_player_nick"));
		assertEquals(List.of("Demo Game"), Flows.rows(list(bob, "pp_shared_gamelist"), "pp_name"));
		// Dave is Bob's friend but not Alice's, so his row shows an Add button; rows joins the
		// name and the button text with a space.
		assertEquals(List.of("Dave Add"), Flows.rows(list(bob, "pp_friendlist"), "pp_name", "pp_button"));
	}

	@Test
	public void sendFriendRequestToFriendOfFriend() {
		// With Dave set to accept by hand, Alice's request stays pending and shows in his request
		// list.
		world.members.get(4L).friendAccept = "MANUAL";
		PPFriendInfo bob = bobsInfo(alicesFriends());
		ListView theirs = list(bob, "pp_friendlist");
		clickInRow(theirs, 0, "pp_button");
		// The row leaves the list once the request has been sent.
		assertEquals(0, theirs.getAdapter().getCount());

		// Logging in as Dave makes requests read Dave's list.
		TestSupport.login("dave@example.com", "dave123");
		assertEquals("Alice", requests());
	}

	@Test
	public void deleteFriend() {
		PPFriendsFriends friends = alicesFriends();
		PPFriendInfo bob = bobsInfo(friends);
		click(bob, "pp_delete_frnd");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// Bob's screen finishes after the confirm, and its result reaches the friends screen,
		// which then shows only Carol.
		result(bob, friends);

		assertFalse(world.members.get(1L).friends.contains(2L));
		assertEquals(List.of("Carol"), Flows.rows(list(friends, "pp_friendlist"), "pp_name"));
	}

	@Test
	public void receivedRequestsAcceptedAndDenied() {
		TestSupport.login("bob@example.com", "bob123");
		Outcome<Boolean> asked = new Outcome<>();
		// Bob asks member 3, Carol, straight through PPCore; the result is taken before logging in
		// as Carol, who then has Dave's request and Bob's, hence "(2)".
		PPCore.getInstance().sendFriendRequest(asked, 3);
		asked.get();
		PPMainFriend tab = friendTab("carol@example.com", "carol123");
		assertEquals("Friend requests (2)", Flows.rows(list(tab, "pp_selector"), "pp_name").get(1));

		PPFriendRequested requested = open(tab, 1, PPFriendRequested.class);
		ListView lv = list(requested, "friendlist");
		assertEquals(List.of("Dave", "Bob"), Flows.rows(lv, "pp_name"));
		// Row 0 is Dave; the World checks below show this button made him Carol's friend, while
		// the first button on Bob's row, now row 0, left Bob out.
		clickInRow(lv, 0, "pp_second_button");
		assertEquals(List.of("Bob"), Flows.rows(lv, "pp_name"));
		clickInRow(lv, 0, "pp_first_button");
		// With both requests handled the list is empty and its empty view shows.
		assertEquals(View.VISIBLE, Flows.view(requested, "pp_empty").getVisibility());

		assertTrue(world.members.get(3L).friends.contains(4L));
		assertFalse(world.members.get(3L).friends.contains(2L));
		assertEquals("", requests());
	}

	@Test
	public void findMembersByNickname() {
		findFriends(alicesFriends(), 0);
		PPFindPPFriend find = loaded(PPFindPPFriend.class);
		((EditText) Flows.view(find, "pp_search_text")).setText("dav");
		click(find, "pp_search_button");
		assertEquals(List.of("Dave"), Flows.rows(list(find, "pp_friendlist"), "pp_name"));
	}

	@Test
	public void findSnsFriendsAndInvite() {
		findFriends(open(friendTab("bob@example.com", "bob123"), 0, PPFriendsFriends.class), 2);
		PPFindSnsFriend find = loaded(PPFindSnsFriend.class);
		// Bob's Twitter friend dave_twt is a member and shows by his nickname in the first list;
		// newbird and carl_twt appear in the second list with Invite.
		assertEquals(List.of("Dave"), Flows.rows(list(find, "pp_friendlist"), "pp_name"));
		ListView others = list(find, "pp_snsfriendlist");
		assertEquals(List.of("newbird Invite", "carl_twt Invite"), Flows.rows(others, "pp_name", "pp_button"));

		// Inviting carl_twt, row 1, removes it, leaving newbird alone.
		clickInRow(others, 1, "pp_button");
		assertEquals(List.of("newbird"), Flows.rows(others, "pp_name"));
	}
}
