/*
 * These tests open leaderboards as Alice, through PP or through the Unity facade, take the board
 * screen the SDK started and wait until its global ranks have loaded. Rows are compared as rank,
 * name and points joined by spaces. A delegate set up in startAsAlice records each UI type that
 * appears or disappears, so opening and closing can be checked. The area picker's screens are
 * started for a result, which Robolectric only records, so the test builds each one from its
 * recorded intent and hands the results back by hand, innermost first.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.activity.DashboardScreens.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.brareno.core.internal.Outcome;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate.UIType;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.unity3d.PPFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Leaderboards: the menu list, a board's global and friend ranks, its period tabs, the
 * area picker of a geo board and a posted score, against the stand-in's demo world (board 1000:
 * Dave 2000 ten days ago, Bob 1500 two days ago, Alice 1200 and Carol 900 today; Alice's friends
 * are Bob and Carol; board 1002 is geo: Bob 300 in Gangnam-gu, Alice 250 in Haeundae-gu).
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardFlowsTest {

	/**
	 * Filled by the delegate in startAsAlice; JUnit builds a new instance per test, so each test
	 * starts with both lists empty.
	 */
	private final List<UIType> appeared = new ArrayList<>(), disappeared = new ArrayList<>();

	private PP startAsAlice() {
		PP pp = TestSupport.initSdk(new PPDelegateImpl() {
			@Override
			public void onBrareNoAppear(UIType type) {
				appeared.add(type);
			}

			@Override
			public void onBrareNoDisappear(UIType type) {
				disappeared.add(type);
			}
		});
		// Logs in after initSdk, so the boards load Alice's ranks and friend ranks.
		TestSupport.login("alice@example.com", "alice123");
		return pp;
	}

	private static List<String> ranks(Activity board, String list) {
		// Joins the three texts of each row, e.g. "1 Dave 2,000pts".
		return Flows.rows(list(board, list), "pp_ranking", "pp_name", "pp_point");
	}

	/**
	 * This overload, not DashboardScreens.loaded, is the one called here: it waits until the
	 * global list has rows and returns the same board so calls can be chained.
	 */
	private static PPLeaderBoard loaded(PPLeaderBoard board) {
		TestSupport.idleUntil(() -> !ranks(board, "pp_lb_rank_total_list").isEmpty());
		return board;
	}

	@Test
	public void openLeaderboardListsMenusThenABoardShowsItsRanks() {
		startAsAlice().openLeaderboard(Flows.host());
		// The delegate has already reported the leaderboard before the menu screen is brought up.
		assertEquals(List.of(UIType.LEADERBOARD), appeared);
		PPLeaderBoardList menus = Flows.next(PPLeaderBoardList.class);
		ListView lv = list(menus, "boardlist");
		// The menu list fills only after its fetch, so the test waits for rows.
		TestSupport.idleUntil(() -> lv.getAdapter().getCount() > 0);
		assertEquals(List.of("High Score", "Stages"), Flows.rows(lv, "pp_name"));

		Flows.tap(lv, 0);
		PPLeaderBoard board = loaded(Flows.next(PPLeaderBoard.class));
		assertEquals("High Score", Flows.text(board, "pp_title_text"));
		assertEquals(List.of("1 Dave 2,000pts", "2 Bob 1,500pts", "3 Alice 1,200pts", "4 Carol 900pts"),
				ranks(board, "pp_lb_rank_total_list"));
		// The friend ranks hold only Alice and her friends, so Dave drops out and the others are
		// numbered 1 to 3.
		assertEquals(List.of("1 Bob 1,500pts", "2 Alice 1,200pts", "3 Carol 900pts"), ranks(board, "pp_lb_rank_friend_list"));
		// Alice is third on the global list, below Dave and Bob.
		assertTrue(Flows.text(board, "pp_lb_footer_rank").startsWith("3"));

		Flows.view(board, "pp_topstatus_close").performClick();
		assertTrue(board.isFinishing());
		// Closing reports one disappearance, for the same UI type.
		assertEquals(List.of(UIType.LEADERBOARD), disappeared);
	}

	@Test
	public void changingThePeriodShowsThatPeriodsRanks() {
		startAsAlice().openLeaderboard(Flows.host(), 1000);
		PPLeaderBoard board = loaded(Flows.next(PPLeaderBoard.class));
		ViewGroup tabs = (ViewGroup) Flows.view(board, "pp_lb_event_tab");
		// Three period tabs, the third selected when the board opens.
		assertEquals(3, tabs.getChildCount());
		assertEquals("Today", ((Button) tabs.getChildAt(0)).getText().toString());
		assertTrue(tabs.getChildAt(2).isSelected());

		tabs.getChildAt(0).performClick();
		// Today's tab leaves only the scores made today, Alice's 1200 and Carol's 900, so the wait
		// is for two rows.
		TestSupport.idleUntil(() -> ranks(board, "pp_lb_rank_total_list").size() == 2);
		assertEquals(List.of("1 Alice 1,200pts", "2 Carol 900pts"), ranks(board, "pp_lb_rank_total_list"));
		assertTrue(tabs.getChildAt(0).isSelected());

		board.onBackPressed(); // the board the game opened is the top of the white-label screens
		assertEquals(List.of(UIType.LEADERBOARD), disappeared);
	}

	@Test
	public void openLeaderboardDetailFromUnityThenChoosingAnAreaShowsItsRanks() {
		// Flows.unity starts the server, resets the World and initialises the facade; the login
		// comes after it.
		PPFacade facade = Flows.unity(Flows.host());
		TestSupport.login("alice@example.com", "alice123");
		facade.openLeaderboardDetail(1002);
		PPLeaderBoard board = loaded(Flows.next(PPLeaderBoard.class));
		assertEquals("Stage 2", Flows.text(board, "pp_title_text"));

		Flows.view(board, "selectedlocation").performClick();
		// Tapping the location starts the district picker for a result, which Robolectric records
		// rather than starting, so it is built from that intent.
		IntentForResult toDistrict = shadowOf(board).getNextStartedActivityForResult();
		PPSelectDistrict districts = Robolectric.buildActivity(PPSelectDistrict.class, toDistrict.intent).setup().get();
		ListView dl = list(districts, "pp_select_dist_list");
		// The district list has no adapter until its data arrives.
		TestSupport.idleUntil(() -> dl.getAdapter() != null);
		assertEquals(List.of("Seoul", "Busan", "No area"), Flows.rows(dl, "pp_district_name"));
		// Row 1 is Busan, which opens its counties.
		Flows.tap(dl, 1);
		IntentForResult toCounty = shadowOf(districts).getNextStartedActivityForResult();
		PPSelectCounty counties = Robolectric.buildActivity(PPSelectCounty.class, toCounty.intent).setup().get();
		ListView cl = list(counties, "countylist");
		TestSupport.idleUntil(() -> cl.getAdapter().getCount() > 0);
		assertEquals(List.of("Haeundae-gu", "Suyeong-gu"), Flows.rows(cl, "pp_district_name"));
		// Row 0 picks Haeundae-gu, and the county screen sets its result.
		Flows.tap(cl, 0);

		Intent picked = shadowOf(counties).getResultIntent();
		// The county's result goes to the district screen first; that screen's result intent is
		// read only after this, so it carries the picked county on to the board.
		shadowOf(districts).receiveResult(toCounty.intent, Activity.RESULT_OK, picked);
		shadowOf(board).receiveResult(toDistrict.intent, Activity.RESULT_OK, shadowOf(districts).getResultIntent());
		TestSupport.idleUntil(() -> ranks(board, "pp_lb_rank_total_list").size() == 1);
		// Only Alice scored in Haeundae-gu, 250, and this geo board shows it in metres.
		assertEquals(List.of("1 Alice 250m"), ranks(board, "pp_lb_rank_total_list"));
		assertTrue(Flows.text(board, "selectedlocation").contains("Busan Haeundae-gu"));
	}

	@Test
	public void aPostedScoreShowsAtItsRank() {
		PP pp = startAsAlice();
		Outcome<ScorePostResult> posted = new Outcome<>();
		// A score of 1800 on board 1000 falls between Dave's 2000 and Bob's 1500, so Alice should
		// move to rank 2, row index 1.
		pp.submitScore(new ScorePostParam(1000, 1800), posted);
		assertEquals(1000, posted.get().getBoardSrl());

		pp.openLeaderboard(Flows.host(), 1000);
		PPLeaderBoard board = loaded(Flows.next(PPLeaderBoard.class));
		assertEquals("2 Alice 1,800pts", ranks(board, "pp_lb_rank_total_list").get(1));
		assertTrue(Flows.text(board, "pp_lb_footer_rank").startsWith("2"));
	}
}
