/*
 * Runs game jobs through a PPCore initialised fresh before each test against StubServer's reset
 * World, logging Alice in where a job needs it. Results are waited for through Outcome and checked
 * against the seeded board-1000 ranking. Where a job returns a boolean, true means it was started.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.stubserver.StubServer;
import com.brareno.stubserver.World;
import com.brareno.test.TestSupport;
import com.brareno.ui.PPDelegateImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Game jobs through PPCore that the PP tests don't already take: leaderboard menus, the
 * friends and around-me ranks, a score queued while offline, quest groups, one quest and many at
 * once. Alice (1200 on board 1000) ranks 3rd of Dave 2000, Bob 1500, Alice, Carol 900; her friends
 * are Bob and Carol.
 */
@RunWith(RobolectricTestRunner.class)
public class PPCoreGameJobsTest {

	private PPCore core;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.resetWorld();
		// A plain PPDelegateImpl, since none of these tests counts delegate events.
		PPCore.init(RuntimeEnvironment.getApplication(), TestSupport.config(), new Handler(Looper.getMainLooper()), new PPDelegateImpl());
		core = PPCore.getInstance();
	}

	private static void loginAlice() {
		TestSupport.login("alice@example.com", "alice123");
	}

	/**
	 * Only the board serial is set, and every ranking test reads board 1000.
	 */
	private static LeaderboardParam board1000() {
		LeaderboardParam p = new LeaderboardParam();
		p.setBoardSrl(1000);
		return p;
	}

	/**
	 * Formats each ranker as "3 Alice", so one list compare checks order, rank and nickname
	 * together.
	 */
	private static List<String> names(List<Ranker> rankers) {
		List<String> names = new ArrayList<>();
		for (Ranker r : rankers) {
			names.add(r.getRanking() + " " + r.getNickname());
		}
		return names;
	}

	@Test
	public void leaderboardMenus() {
		Outcome<List<LeaderboardMenu>> o = new Outcome<>();
		core.getLeaderboards(o, null);
		List<LeaderboardMenu> menus = o.get();
		// Two menus come back; the first is "High Score" on board 1000.
		assertEquals(2, menus.size());
		assertEquals("High Score", menus.get(0).getMenuName());
		assertEquals(1000, menus.get(0).getBoardSrl());
	}

	@Test
	public void rankInFriends() {
		loginAlice();
		Outcome<Scores> o = new Outcome<>();
		assertTrue(core.listLeaderboardRankInFriends(o, board1000(), new PagingParam(0, 10)));
		Scores s = o.get();
		// Among Alice and her friends, Bob 1500, Alice 1200 and Carol 900 rank 1 to 3, so her
		// ranking here is 2.
		assertEquals(Arrays.asList("1 Bob", "2 Alice", "3 Carol"), names(s.getRankers().getList()));
		assertEquals(2, s.getMyRanking());
	}

	@Test
	public void rankForMeInGlobal() {
		loginAlice();
		Outcome<List<Ranker>> o = new Outcome<>();
		assertTrue(core.listLeaderboardRankForMeInGlobal(o, board1000(), 3));
		// With 3, the list is centred on Alice's global rank 3: Bob at 2, Alice, Carol at 4. Dave
		// at 1 is left out.
		assertEquals(Arrays.asList("2 Bob", "3 Alice", "4 Carol"), names(o.get()));
	}

	@Test
	public void rankForMeInFriends() {
		loginAlice();
		Outcome<List<Ranker>> o = new Outcome<>();
		assertTrue(core.listLeaderboardRankForMeInFriends(o, board1000(), 1));
		// With 1, only Alice herself comes back, at her friend rank 2.
		assertEquals(Arrays.asList("2 Alice"), names(o.get()));
	}

	@Test
	public void scoreQueuedWhileOfflineIsSentAfterLogin() {
		// While logged out, postScore returns false, but the score is kept and sent once Alice
		// logs in.
		assertFalse(core.postScore(new ScorePostParam(1000, 5000), new Outcome<ScorePostResult>()));
		loginAlice();
		// Polls the server's scores until one for member 1 with 5000 appears.
		TestSupport.idleUntil(() -> {
			for (World.Score s : StubServer.world().scores) {
				if (s.memberId == 1 && s.score == 5000) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void questGroups() {
		loginAlice();
		Outcome<List<QuestGroup>> o = new Outcome<>();
		assertTrue(core.listQuestgroups(o));
		List<QuestGroup> groups = o.get();
		assertEquals(2, groups.size());
		// Two groups come back; the first is named "Daily Quests".
		assertEquals("Daily Quests", groups.get(0).getQuestGroupLocal().getGroupName());
	}

	@Test
	public void getQuest() {
		loginAlice();
		Outcome<Quest> o = new Outcome<>();
		assertTrue(core.getQuest(3, o));
		assertEquals("Finish chapter 1", o.get().getQuestLocal().getQuestTitle());
	}

	@Test
	public void completeManyQuests() {
		loginAlice();
		Outcome<List<Quest>> o = new Outcome<>();
		// Completes quests 1 and 3 in one call, with type ONCE.
		assertTrue(core.completeQuests(new long[] { 1, 3 }, QuestCompleteType.ONCE, 1, null, o));
		List<Quest> done = o.get();
		assertEquals(2, done.size());
		// The second result, quest 3, has been completed once, and the server records two done
		// quests for member 1.
		assertEquals(1, done.get(1).getMemberQuest().get(0).getCompleteCount());
		assertEquals(2, StubServer.world().members.get(1L).questDone.size());
	}
}
