package com.brareno.ui;

import static com.brareno.test.TestSupport.login;
import static com.brareno.ui.Await.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.Friend.SearchMembersOption;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.Storage;
import com.brareno.core.model.Storage.StorageType;
import com.brareno.stubserver.StubServer;
import com.brareno.test.TestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs through PPImpl.init and the PP interface (they run through PPCore too), against the
 * stand-in server's demo world: Alice (friends Bob and Carol) has done achievement 1 and keeps
 * save1=level=3; app 100 keeps motd in its shared storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PPGameJobsTest {

	/**
	 * Page built from 0 and 10 and shared by the paged listings: leaderboard ranks, notices and
	 * missions.
	 */
	private static final PagingParam PAGE = new PagingParam(0, 10);
	/**
	 * Written by the delegate's onLogin and null until a login reaches the delegate;
	 * autoLoginThenMemberInfo polls it.
	 */
	private Member loggedIn;
	private PP pp;

	@Before
	public void setUp() {
		// The anonymous delegate captures the member that the SDK hands to onLogin, so the test
		// can compare it with later lookups.
		pp = TestSupport.initSdk(new PPDelegateImpl() {
			@Override
			public void onLogin(Member member) {
				loggedIn = member;
			}
		});
	}

	/**
	 * Keeps nicknames in list order, so an equality assertion also checks the order the server
	 * returned them in.
	 */
	private static List<String> names(List<? extends BasicMember> list) {
		List<String> names = new ArrayList<>();
		for (BasicMember m : list) {
			names.add(m.getNickname());
		}
		return names;
	}

	@Test
	public void initialiseSdk() {
		// Even with a null delegate, init yields a PP whose delegate is a PPDelegateImpl. This
		// second init replaces the instance from setUp, and assertSame shows getInstance now
		// returns the new one.
		PP bare = TestSupport.initSdk(null);
		assertSame(bare, PPImpl.getInstance());
		assertTrue(bare.getDelegate() instanceof PPDelegateImpl);
		assertEquals(TestSupport.APP_ID, PPCore.getInstance().getConfig().appId);
		assertFalse(bare.isLogin());
	}

	@Test
	public void autoLoginThenMemberInfo() {
		pp.autoLogin();
		// autoLogin returns before the login completes. idleUntil runs the main looper until
		// onLogin has stored the member, and fails with AssertionError after the default timeout.
		TestSupport.idleUntil(() -> loggedIn != null);
		assertTrue(pp.isLogin());
		Member me = pp.getMemberInfo();
		assertEquals(loggedIn.getMemberId(), me.getMemberId());
		assertEquals(loggedIn.getNickname(), me.getNickname());
		// Checks the server side as well: the world flags the member that autoLogin produced as
		// anonymous.
		assertTrue(StubServer.world().members.get(me.getMemberId()).anonymous);
	}

	@Test
	public void searchMembers() {
		login("alice@example.com", "alice123");
		// A search on the shared email domain, with 0 and 10 as the paging values, yields a single
		// match in the seeded world.
		PagingList<MemberInfo> found = ok(cb -> pp.searchMembers("example.com", SearchMembersOption.EMAIL, 0, 10, TestSupport.APP_ID, false, cb));
		assertEquals(Arrays.asList("Dave"), names(found.getList()));
	}

	@Test
	public void listMembers() {
		login("alice@example.com", "alice123");
		// Two ids in, two members out, in the asserted order.
		List<MemberInfo> members = ok(cb -> pp.listMembers(new long[] { 2, 3 }, cb));
		assertEquals(Arrays.asList("Bob", "Carol"), names(members));
	}

	@Test
	public void listAchievement() {
		login("alice@example.com", "alice123");
		List<Achievement> list = ok(cb -> pp.listAchievement(cb));
		// Three achievements in the seeded world: the first is DONE and the third is LOCK.
		assertEquals(3, list.size());
		assertEquals(Achievement.Status.DONE, list.get(0).getStatus());
		assertEquals(Achievement.Status.LOCK, list.get(2).getStatus());
	}

	@Test
	public void postedAchievementShowsAsDone() {
		login("alice@example.com", "alice123");
		// The post returns the updated achievement. The listing that follows shows the change
		// stuck on the server: index 1 holds id 2, now DONE.
		assertEquals(Achievement.Status.DONE, Await.<Achievement>ok(cb -> pp.postAchievementStatus(2, Achievement.Status.DONE, cb)).getStatus());
		List<Achievement> list = ok(cb -> pp.listAchievement(cb));
		assertEquals(2, list.get(1).getAchievementId());
		assertEquals(Achievement.Status.DONE, list.get(1).getStatus());
	}

	@Test
	public void submittedScoreShowsInGlobalRanks() {
		login("alice@example.com", "alice123");
		// The result reports board serial 1000, which the leaderboard query below then targets.
		assertEquals(1000, Await.<ScorePostResult>ok(cb -> pp.submitScore(new ScorePostParam(1000, 3000), cb)).getBoardSrl());
		LeaderboardParam board = new LeaderboardParam();
		board.setBoardSrl(1000);
		Scores scores = ok(cb -> pp.listLeaderboardRankInGlobal(board, PAGE, cb));
		// The submitted score ranks the member first, and the top ranker entry carries the 3000
		// that was posted.
		assertEquals(1, scores.getMyRanking());
		assertEquals("Alice", scores.getRankers().getList().get(0).getNickname());
		assertEquals(3000, scores.getRankers().getList().get(0).getScore());
	}

	@Test
	public void listNotices() {
		login("alice@example.com", "alice123");
		PagingList<Notice> notices = ok(cb -> pp.listNotices(cb, PAGE));
		assertEquals(2, notices.getTotal());
		assertEquals("Maintenance", notices.getList().get(0).getTitle());
	}

	@Test
	public void getNotice() {
		login("alice@example.com", "alice123");
		assertEquals("Welcome", Await.<Notice>ok(cb -> pp.getNotice(cb, 1)).getTitle());
	}

	@Test
	public void memberStorageSavesReadsBackAndListsKeys() {
		login("alice@example.com", "alice123");
		// Save returns true, and the value reads back unchanged. The key listing then shows the
		// new key beside the seeded save1, sorted as asserted.
		assertTrue(Await.<Boolean>ok(cb -> pp.saveValueToStorage(StorageType.Member, "progress", "level 7", cb)));
		assertEquals("level 7", Await.<Storage>ok(cb -> pp.getValueFromStorage(StorageType.Member, 0, "progress", cb)).data);
		assertEquals(Arrays.asList("progress", "save1"), Await.<List<String>>ok(cb -> pp.listKeysFromStorage(StorageType.Member, cb)));
	}

	@Test
	public void appStorageIsSharedByTheAppsMembers() {
		login("alice@example.com", "alice123");
		assertTrue(Await.<Boolean>ok(cb -> pp.saveValueToStorage(StorageType.App, "season", "summer", cb)));
		// Logging a second member in switches the session. Reading App storage afterwards proves
		// the value is shared across members, not kept per member.
		login("bob@example.com", "bob123");
		assertEquals("summer", Await.<Storage>ok(cb -> pp.getValueFromStorage(StorageType.App, 0, "season", cb)).data);
		assertEquals(Arrays.asList("motd", "season"), Await.<List<String>>ok(cb -> pp.listKeysFromStorage(StorageType.App, cb)));
		// Passing 1 reads member 1's Member storage even while another member is logged in.
		assertEquals("level=3", Await.<Storage>ok(cb -> pp.getValueFromStorage(StorageType.Member, 1, "save1", cb)).data);
	}

	@Test
	public void listQuests() {
		login("alice@example.com", "alice123");
		// The arguments 2L, null and ONCE return three quests; the title comes from each quest's
		// local data.
		List<Quest> quests = ok(cb -> pp.listQuests(2L, null, QuestCompleteType.ONCE, cb));
		assertEquals(3, quests.size());
		assertEquals("Finish chapter 1", quests.get(0).getQuestLocal().getQuestTitle());
	}

	@Test
	public void completeQuest() {
		login("alice@example.com", "alice123");
		Quest done = ok(cb -> pp.completeQuest(3, QuestCompleteType.ONCE, 1, null, cb));
		assertEquals(1, done.getMemberQuest().get(0).getCompleteCount());
		// Besides the returned count, checks that the world recorded exactly one completion of
		// quest 3 under member 1.
		assertEquals(1, StubServer.world().members.get(1L).questDone.get(3L).size());
	}

	@Test
	public void listMissions() {
		login("alice@example.com", "alice123");
		PagingList<Mission> missions = ok(cb -> pp.listMissions(cb, PAGE));
		assertEquals(2, missions.getTotal());
		assertEquals("Install Puzzle Town", missions.getList().get(0).getTitle());
	}

	@Test
	public void listPromotionBanners() {
		// Runs without a login. assertSame shows PPCore keeps the same list object it gave the
		// callback. resetWorld clears that cache before every test, so a list cached by an earlier
		// test cannot satisfy this one.
		List<AppBanner> banners = ok(cb -> pp.listPromotionBanners(cb));
		assertEquals(2, banners.size());
		assertEquals("Summer event", banners.get(0).getTitle());
		assertSame(banners, PPCore.getInstance().getPromotionBannerList());
	}
}
