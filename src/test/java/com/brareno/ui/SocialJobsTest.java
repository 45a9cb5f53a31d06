/*
 * Drives PPCore's friend, friend-request, message and SNS-link calls directly, blocks on each with
 * Await.ok or Await.fails, and checks the results as comma-joined nicknames or single fields.
 * Every test logs in first, and some switch logins midway so that one member's action can be seen
 * from the other side. setUp initialises the SDK before each test and takes the PPCore singleton
 * that all the helpers share. Later checks in a test depend on the state that earlier calls left
 * on the server, so the order of calls inside each test matters.
 */
package com.brareno.ui;

import static com.brareno.test.TestSupport.login;
import static com.brareno.ui.Await.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brareno.core.ErrorCode;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.DailyMessages;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Message;
import com.brareno.core.internal.model.Messages;
import com.brareno.core.internal.model.SnsRegInfo;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.stubserver.StubServer;
import com.brareno.test.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Friends, friend requests, messages and SNS links, called as the friend screens call them. Demo
 * world: Alice's friends are Bob and Carol; Carol accepts friends by hand and Dave has asked her;
 * Bob is linked to Twitter (bob_twt), whose friends there are Dave (dave_twt), and newbird and
 * carl_twt, who are not members' links. Bob has sent Alice a message she has not read.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/**
	 * One paging request shared by every list call in this class; no test asks for a further page.
	 */
	private static final PagingParam PAGE = new PagingParam(0L, 20L);
	/**
	 * Kept only to read the SNS connection state that the token calls change.
	 */
	private PP pp;
	private PPCore core;

	@Before
	public void setUp() {
		pp = TestSupport.initSdk(null);
		core = PPCore.getInstance();
	}

	/**
	 * Joins nicknames in list order with bare commas, so an empty list gives "" and an expected
	 * value such as "Bob,Carol" also checks the order.
	 */
	private static String names(List<? extends BasicMember> list) {
		List<String> names = new ArrayList<>();
		for (BasicMember m : list) {
			names.add(m.getNickname());
		}
		return String.join(",", names);
	}

	private String friends() {
		// Blocks for the first page of the logged-in member's friends.
		return names(Await.<PagingList<Friend>>ok(cb -> core.listFriends(cb, PAGE)).getList());
	}

	private String requests() {
		// Requests pending for the logged-in member, in server order; after Bob asks Carol, she
		// sees "Dave,Bob", with the older request first.
		return names(Await.<PagingList<FriendRequest>>ok(cb -> core.getFrndReqList(cb, PAGE)).getList());
	}

	/** The newest message of the thread with a friend. */
	private Message lastMessage(long friendId) {
		// Messages come grouped by day, and the last entry of the last group is taken as the
		// newest. This assumes both lists run oldest first and are non-empty; an empty thread
		// would throw IndexOutOfBoundsException.
		List<DailyMessages> days = Await.<Messages>ok(cb -> core.getMessage(cb, friendId, null)).getMessages();
		List<Message> last = days.get(days.size() - 1).getList();
		return last.get(last.size() - 1);
	}

	@Test
	public void listFriends() {
		login("alice@example.com", "alice123");
		assertEquals("Bob,Carol", friends());
	}

	@Test
	public void friendInfoAndFriends() {
		login("alice@example.com", "alice123");
		// Member 2 is Bob; his only friend is Alice, so the viewer herself appears in his friends
		// list.
		FriendInfo info = ok(cb -> core.getFriend(cb, 2));
		assertEquals("Bob", info.getFriend().getNickname());
		assertEquals("Alice", names(Await.<PagingList<Friend>>ok(cb -> core.listFriendsOfFriends(cb, 2, PAGE)).getList()));
	}

	@Test
	public void sentFriendRequestIsReceived() {
		login("bob@example.com", "bob123");
		// Member 3, Carol, accepts by hand, so a true result only adds a pending request, which
		// she sees after her own login.
		assertTrue(Await.<Boolean>ok(cb -> core.sendFriendRequest(cb, 3)));
		login("carol@example.com", "carol123");
		assertEquals("Dave,Bob", requests());
	}

	@Test
	public void acceptFriendRequest() {
		login("carol@example.com", "carol123");
		// Member 4 is Dave; accepting him puts him after Alice and empties the pending list.
		assertTrue(Await.<Boolean>ok(cb -> core.acceptFriendRequest(cb, 4)));
		assertEquals("Alice,Dave", friends());
		assertEquals("", requests());
	}

	@Test
	public void denyFriendRequest() {
		login("carol@example.com", "carol123");
		assertTrue(Await.<Boolean>ok(cb -> core.denyFriendRequest(cb, 4)));
		assertEquals("", requests());
		assertEquals("Alice", friends());
		// Once a request is denied it is gone, so accepting it afterwards fails with
		// API_ERR_REQ_WRONG.
		Await.<Boolean>fails(ErrorCode.API_ERR_REQ_WRONG, cb -> core.acceptFriendRequest(cb, 4));
	}

	@Test
	public void friendRequestToAutoAcceptingMemberMakesFriends() {
		login("alice@example.com", "alice123");
		// Dave accepts automatically, so the result reports both success and auto-accept and he is
		// a friend at once; asking again fails with API_ERR_REQ_ALREADY_FRIEND.
		FriendRequestResult r = ok(cb -> core.friendRequestDetail(cb, 4));
		assertTrue(r.isResult() && r.isAutoAccept());
		assertEquals("Bob,Carol,Dave", friends());
		Await.<FriendRequestResult>fails(ErrorCode.API_ERR_REQ_ALREADY_FRIEND, cb -> core.friendRequestDetail(cb, 4));
	}

	@Test
	public void deleteFriend() {
		login("alice@example.com", "alice123");
		// Member 3 is Carol; deleting her leaves Bob alone.
		assertTrue(Await.<Boolean>ok(cb -> core.deleteFriend(cb, 3)));
		assertEquals("Bob", friends());
	}

	@Test
	public void snsFriendsAndInvite() {
		login("bob@example.com", "bob123");
		// TWT friends who are members are listed by their member nickname, and the two who are not
		// are counted through the page total.
		assertEquals("Dave", names(Await.<PagingList<MemberInfo>>ok(cb -> core.listExternPPMember(cb, SnsService.TWT, PAGE)).getList()));
		assertEquals(2, Await.<PagingList<SnsRegInfo>>ok(cb -> core.listExternNonPPMember(cb, SnsService.TWT, PAGE)).getTotal());
		// Inviting TWT id 7004 drops that account from the non-member list, going from 2 to 1;
		// since newbird remains, 7004 is carl_twt.
		assertTrue(Await.<Boolean>ok(cb -> core.inviteSnsFriend(cb, SnsService.TWT, "7004", "Join me in Demo Game")));
		PagingList<SnsRegInfo> others = ok(cb -> core.listExternNonPPMember(cb, SnsService.TWT, PAGE));
		assertEquals(1, others.getTotal());
		assertEquals("newbird", others.getList().get(0).getSnsName());
	}

	@Test
	public void listConversations() {
		login("alice@example.com", "alice123");
		// Alice's single thread is with Bob, and it is flagged Y while his message is unread.
		PagingList<Friend> threads = ok(cb -> core.listMsgFrnds(cb, PAGE));
		assertEquals("Bob", names(threads.getList()));
		assertEquals(YN.Y, threads.getList().get(0).getNewMsgYn());
	}

	@Test
	public void readThread() {
		login("alice@example.com", "alice123");
		// Fetching the thread marks it read, so the flag checked at the end turns to N; isReceive
		// is true because Bob wrote the message.
		assertEquals("Bob", Await.<Messages>ok(cb -> core.getMessage(cb, 2, null)).getFriendNickname());
		Message last = lastMessage(2);
		assertEquals("Beat my score if you can!", last.getMessageContent());
		assertTrue(last.isReceive());
		assertEquals(YN.N, Await.<PagingList<Friend>>ok(cb -> core.listMsgFrnds(cb, PAGE)).getList().get(0).getNewMsgYn());
	}

	@Test
	public void sendMessageAppearsInThread() {
		login("alice@example.com", "alice123");
		// Alice's own message becomes the newest in the thread, with isReceive false. Messaging
		// Dave, who is not her friend, fails with API_ERR_REQ_WRONG.
		assertTrue(Await.<Boolean>ok(cb -> core.sendMessage(cb, 2, "See you at the finish line")));
		Message last = lastMessage(2);
		assertEquals("See you at the finish line", last.getMessageContent());
		assertFalse(last.isReceive());
		Await.<Boolean>fails(ErrorCode.API_ERR_REQ_WRONG, cb -> core.sendMessage(cb, 4, "Hi stranger"));
	}

	@Test
	public void registerSnsTokenConnects() {
		login("alice@example.com", "alice123");
		assertFalse(pp.isSnsConnected(SnsService.TWT));
		// Takes the token that the server world holds for the TWT account newbird, so registering
		// it links Alice to that account.
		String token = StubServer.world().twitter.get("newbird").token;
		assertTrue(Await.<Boolean>ok(cb -> core.registerSnsToken(cb, new SnsServiceToken(SnsService.TWT, token, "secret"))));
		assertTrue(pp.isSnsConnected(SnsService.TWT));
		// getExternInfo keys links by the service name as a string.
		assertEquals("newbird", Await.<Map<String, SnsRegInfo>>ok(cb -> core.getExternInfo(cb)).get("TWT").getSnsName());
	}

	@Test
	public void unregisterSnsTokenDisconnectsTheLinkOfLogin() {
		login("bob@example.com", "bob123");
		assertTrue(pp.isSnsConnected(SnsService.TWT));
		assertTrue(Await.<Boolean>ok(cb -> core.unregisterSnsToken(cb, SnsService.TWT)));
		assertFalse(pp.isSnsConnected(SnsService.TWT));
		// Once unlinked, listing TWT friends fails with API_ERR_REQ_SNS_REGISTER instead of
		// returning an empty page.
		Await.<PagingList<MemberInfo>>fails(ErrorCode.API_ERR_REQ_SNS_REGISTER, cb -> core.listExternPPMember(cb, SnsService.TWT, PAGE));
	}
}
