/*
 * Opens the dashboard on each tab through PP.openDashboard and walks from the Game, PP and Me tabs
 * to the screens they lead to, reading texts, list rows and started intents under Robolectric.
 * setUp initialises the SDK with a delegate that records every UI that appears and creates the
 * host activity; the DashboardScreens helpers then reach the started screen and its tab content.
 * Some tests first change the server world, such as a member's accept mode, the banners or an
 * added app, and then log in. Without a login, opening the dashboard leads to the member merge
 * screen instead.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.activity.DashboardScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate.UIType;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.activity.BrareNoMain.TabId;
import com.brareno.ui.dialog.login.MemberMergeController;
import com.brareno.ui.dialog.login.PPMemberMerge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The dashboard on each tab, its Game tab and the screens reached from there, as Alice
 * (demo world: friends Bob and Carol, an unread message from Bob) sees them.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardFlowsTest {

	/**
	 * UI types reported by onBrareNoAppear, in call order.
	 */
	private final List<UIType> appeared = new ArrayList<>();
	private PP pp;
	private Activity host;

	@Before
	public void setUp() {
		pp = TestSupport.initSdk(new PPDelegateImpl() {
			@Override
			public void onBrareNoAppear(UIType type) {
				appeared.add(type);
			}
		});
		host = Flows.host();
	}

	/**
	 * Asks the SDK to open the dashboard on a given tab and takes the BrareNoMain screen it
	 * starts.
	 */
	private BrareNoMain dashboard(TabId tab) {
		pp.openDashboard(host, tab);
		return loaded(BrareNoMain.class);
	}

	private PPMainGame gameTab() {
		// Logs in first, because the Game tab's content depends on the member.
		TestSupport.login("alice@example.com", "alice123");
		return tab(dashboard(TabId.Game), PPMainGame.class);
	}

	@Test
	public void dashboardOpensOnEachTabAndFriendBadgeCountsRequestsAndUnreadMessages() {
		// Member 1, Alice, is switched to manual accept, so Dave's request stays pending and
		// counts toward the badge instead of making them friends.
		StubServer.world().members.get(1L).friendAccept = "MANUAL";
		TestSupport.login("dave@example.com", "dave123");
		Outcome<Boolean> asked = new Outcome<>();
		PPCore.getInstance().sendFriendRequest(asked, 1);
		// Blocks until the request is done before logging back in as Alice.
		asked.get();
		TestSupport.login("alice@example.com", "alice123");

		Map<TabId, Class<?>> screens = Map.of(TabId.Game, PPMainGame.class, TabId.Me, PPMainMe.class, TabId.Friend,
				PPMainFriend.class, TabId.PP, PPMainPP.class);
		// Each tab's tag equals its TabId name, and its content intent names the screen class
		// given in the map.
		for (TabId t : TabId.values()) {
			BrareNoMain main = dashboard(t);
			assertEquals(t.name(), main.getTabHost().getCurrentTabTag());
			ShadowTabHost tabs = shadowOf(main.getTabHost());
			Intent content = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
			assertEquals(screens.get(t).getName(), content.getComponent().getClassName());
			if (t == TabId.Friend) {
				// Dave's request and Bob's unread message.
				View badge = shadowOf(tabs.getCurrentTabSpec()).getIndicatorAsView();
				assertEquals("2", texts(badge));
			}
		}
		// Four openings give four DASHBOARD appearances, in the same order.
		assertEquals(List.of(UIType.DASHBOARD, UIType.DASHBOARD, UIType.DASHBOARD, UIType.DASHBOARD), appeared);

		PPMainPP platform = tab(dashboard(TabId.PP), PPMainPP.class);
		assertEquals(List.of("Demo Game", "Night Racer", "Puzzle Town", "Matgo"),
				Flows.rows(list(platform, "pp_gamelist"), "pp_name"));
	}

	@Test
	public void ppTabWithoutATopBannerStillListsTheGames() {
		// With every misc banner removed, the PP tab must still list the games.
		StubServer.world().miscBanners.clear();
		TestSupport.login("alice@example.com", "alice123");
		PPMainPP platform = tab(dashboard(TabId.PP), PPMainPP.class);
		assertEquals(List.of("Demo Game", "Night Racer", "Puzzle Town", "Matgo"),
				Flows.rows(list(platform, "pp_gamelist"), "pp_name"));
	}

	@Test
	public void ppTabOfTheOlympicEditionIsItsOwnScreen() {
		// App 216 is added to the world with its own key and secret, and the SDK is initialised
		// again for it, so the PP tab becomes PPMainEtc without the platform logo.
		World.App olympic = new World.App();
		olympic.id = 216;
		olympic.key = "olympic-app-key";
		olympic.secret = "olympic-app-secret";
		olympic.title = "Olympic Games";
		StubServer.world().apps.put(216L, olympic);
		pp = TestSupport.init(new PPConfig(216, "olympic-app-key", "olympic-app-secret", PPConfig.ApiServer.QA, PPConfig.Country.KOR,
				false, null), null);
		TestSupport.login("alice@example.com", "alice123");

		BrareNoMain main = dashboard(TabId.PP);
		assertEquals(View.GONE, Flows.view(main, "pp_top_status_pplogo").getVisibility());
		click(tab(main, PPMainEtc.class), "pp_main_etc_iv");
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Tapping the image starts an outside VIEW intent rather than an in-app screen.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
	}

	@Test
	public void gameTabShowsAppInfoFriendsWhoPlayTopBoardAndRecentNotice() {
		PPMainGame game = gameTab();
		assertEquals("Demo Game", Flows.text(game, "pp_main_game_title"));
		// The default board, and Alice's 1200 behind Dave's 2000 and Bob's 1500.
		assertEquals("High Score", Flows.text(game, "pp_main_game_default_leaderboard_title"));
		assertEquals("#3", Flows.text(game, "pp_main_game_rank_global"));
		// Two friends, matching the two rows listed below.
		assertEquals("2 friends play Demo Game", Flows.text(game, "pp_main_game_frnd_summary"));
		assertEquals(List.of("Bob", "Carol"), Flows.rows(list(game, "pp_main_game_friends_listview"), "pp_name"));
		assertEquals("Maintenance", Flows.text(game, "pp_row_notice_title"));

		// The ranking bar opens the list of the app's boards, with the default board first.
		click(game, "rankingbar");
		PPLeaderBoardList boards = loaded(PPLeaderBoardList.class);
		assertEquals(List.of("High Score", "Stages"), Flows.rows(list(boards, "boardlist"), "pp_name"));
	}

	@Test
	public void noticeListShowsNoticesNewestFirstAndUnfoldsOne() {
		click(gameTab(), "pp_noticecontainer");
		PPNoticeList notices = loaded(PPNoticeList.class);
		ListView lv = list(notices, "pp_main_game_notification_listview");
		// Newest first: Maintenance comes before Welcome.
		assertEquals(List.of("Maintenance", "Welcome"), Flows.rows(lv, "pp_row_notice_title"));

		// Tapping a row unfolds it, so the shown text then holds its title, age and body.
		lv.getAdapter().getView(0, null, lv).performClick();
		assertEquals("Maintenance / 2 days ago / The servers rest on Monday from 2 to 4 am.", shown(lv).get(0));
	}

	@Test
	public void compareWithFriendFromGameTab() {
		// Row 0 is Bob.
		Flows.tap(list(gameTab(), "pp_main_game_friends_listview"), 0);
		PPCompareFriend compare = loaded(PPCompareFriend.class);
		assertEquals("Bob", Flows.text(compare, "pp_compare_frnd_name"));
		// Ranks 3 and 2 of 4 on the default board; Alice has done First Steps, Bob nothing.
		assertEquals("#3", Flows.text(compare, "pp_compare_my_rank"));
		assertEquals("#2", Flows.text(compare, "pp_compare_frnd_rank"));
		assertEquals("1", Flows.text(compare, "pp_compare_my_achv_count"));
		assertEquals("0", Flows.text(compare, "pp_compare_frnd_achv_count"));
		assertEquals(View.VISIBLE, Flows.view(compare, "pp_compare_img_frnd_medal").getVisibility());
		assertEquals("Message Bob", Flows.text(compare, "pp_compare_send_msg"));
	}

	@Test
	public void gameInfoOfAnotherAppFromMeTab() {
		TestSupport.login("alice@example.com", "alice123");
		PPMainMe me = tab(dashboard(TabId.Me), PPMainMe.class);
		// Row 1 of Alice's games is Puzzle Town.
		assertEquals(List.of("Demo Game", "Puzzle Town"), Flows.rows(list(me, "pp_main_me_games"), "pp_name"));

		Flows.tap(list(me, "pp_main_me_games"), 1);
		PPGameInfo info = loaded(PPGameInfo.class);
		assertEquals("Puzzle Town", Flows.text(info, "pp_main_game_title"));
		// No friend plays it, so the empty-case summary and the friend search appear, and there is
		// no notice area.
		assertEquals("None of your friends plays this game yet.", Flows.text(info, "pp_main_game_frnd_summary"));
		assertEquals(View.VISIBLE, Flows.view(info, "pp_main_game_frnd_search").getVisibility());
		assertEquals(View.GONE, Flows.view(info, "pp_noticecontainer").getVisibility());
	}

	@Test
	public void anonymousMemberOpeningDashboardIsSentToMergeScreenFirst() {
		// A new device: auto-login makes it an anonymous member, then the dashboard is asked for.
		pp.openDashboard(host, TabId.Friend);
		Intent merge = Flows.nextIntent();
		assertEquals(MemberMergeController.class.getName(), merge.getComponent().getClassName());
		// The requested tab is carried in DASHBOARD_TAPID, and no DASHBOARD appearance has been
		// reported yet.
		assertEquals(1123924, merge.getIntExtra("ETC", 0));
		assertEquals(TabId.Friend, merge.getSerializableExtra("DASHBOARD_TAPID"));
		assertTrue(appeared.isEmpty());

		// The merge controller is built from that intent and then shows PPMemberMerge.
		Robolectric.buildActivity(MemberMergeController.class, merge).setup();
		PPMemberMerge screen = loaded(PPMemberMerge.class);
		assertTrue(texts(screen.getWindow().getDecorView()).startsWith("Sign up / You are playing as a guest."));
	}
}
