/*
 * These tests cover messages as Alice: setUp logs her in, and each test reaches the conversation
 * list through the Friend tab's row 2 and Bob's thread through its row 0. The messages helper
 * reads the thread screen's own adapter and keeps only rows with a message view, so date rows drop
 * out. Tests check the unread mark, that the thread loads its newest messages first and older ones
 * when pulled, that a sent message is added, and what a refused send shows.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.activity.DashboardScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brareno.core.internal.Outcome;
import com.brareno.core.internal.PPCore;
import com.brareno.stubserver.StubServer;
import com.brareno.test.TestSupport;
import com.brareno.ui.PP;
import com.brareno.ui.activity.BrareNoMain.TabId;
import com.brareno.ui.internal.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Messages, from the Friend tab of PP.openDashboard as Alice. Demo world: Alice and Bob
 * have a thread whose last message, from Bob, she has not read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageFlowsTest {

	private PP pp;

	@Before
	public void setUp() {
		// No delegate is passed; login comes before each test opens the dashboard.
		pp = TestSupport.initSdk(null);
		TestSupport.login("alice@example.com", "alice123");
	}

	private PPMessageMain conversations() {
		pp.openDashboard(Flows.host(), TabId.Friend);
		PPMainFriend tab = tab(loaded(BrareNoMain.class), PPMainFriend.class);
		// Row 2 of the Friend tab opens the conversation list.
		Flows.tap(list(tab, "pp_selector"), 2);
		return loaded(PPMessageMain.class);
	}

	private PPMessageList thread() {
		// Row 0 is Bob, the only conversation.
		Flows.tap(list(conversations(), "pp_message_friends"), 0);
		return loaded(PPMessageList.class);
	}

	/** The messages the thread shows, oldest first (date rows left out). */
	private static List<String> messages(PPMessageList thread) {
		ListView lv = list(thread, "pp_messagelist");
		List<String> shown = new ArrayList<>();
		// Rows without a pp_message view are date rows and are skipped; texts joins each message's
		// visible texts.
		for (int i = 0; i < thread.adapter.getCount(); i++) {
			View row = thread.adapter.getView(i, null, lv);
			View message = row.findViewById(ResourceUtil.get_id("pp_message"));
			if (message != null) {
				shown.add(texts(message));
			}
		}
		return shown;
	}

	@Test
	public void conversationListShowsFriendsWithUnreadMark() {
		PPMessageMain main = conversations();
		ListView lv = list(main, "pp_message_friends");
		assertEquals(List.of("Bob"), Flows.rows(lv, "pp_name"));
		// Bob's row shows the new mark, since Alice has not read his last message.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(ResourceUtil.get_id("pp_message_new")).getVisibility());
	}

	@Test
	public void threadShowsNewestAndPullLoadsOlder() {
		for (int i = 1; i <= 20; i++) {
			Outcome<Boolean> sent = new Outcome<>();
			// Alice sends 20 messages to member 2, Bob, through PPCore, taking each result before
			// the next.
			PPCore.getInstance().sendMessage(sent, 2, "Lap " + i);
			sent.get();
		}
		PPMessageList thread = thread();
		List<String> newest = messages(thread);
		// The thread holds 23 messages, the 3 of the demo world and these 20, but shows only the
		// 20 newest at first, the newest last.
		assertEquals(20, newest.size());
		assertEquals("Lap 20", newest.get(19));

		// Dragging the thread down: it scrolls up to its oldest row, then the header is pulled
		// past its height and let go.
		ListView lv = list(thread, "pp_messagelist");
		long t = SystemClock.uptimeMillis();
		// Touch down at y 10, then 50 moves 100 pixels apart from 110 to 5010 with rising times,
		// then up at 5010: far enough to reach the oldest row and pull the header past its height.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 110; y <= 5010; y += 100) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 10, 5010, 0));
		// The row count before the pull, so the wait ends only once older rows have been added.
		int rows = thread.adapter.getCount();
		TestSupport.idleUntil(() -> thread.adapter.getCount() > rows);
		List<String> all = messages(thread);
		assertEquals(23, all.size());
		// After the pull all 23 are shown, the three demo messages first.
		assertEquals(List.of("Hi Alice, want to race?", "Sure, after dinner!", "Beat my score if you can!"), all.subList(0, 3));
	}

	@Test
	public void sentMessageAppearsInThread() {
		PPMessageList thread = thread();
		assertEquals(List.of("Hi Alice, want to race?", "Sure, after dinner!", "Beat my score if you can!"), messages(thread));
		((EditText) Flows.view(thread, "pp_msgs_edit")).setText("See you at the finish line");
		Flows.view(thread, "pp_msgs_btn_send").performClick();
		// The send completes asynchronously, so the test waits for the fourth message.
		TestSupport.idleUntil(() -> messages(thread).size() == 4);

		List<String> shown = messages(thread);
		assertEquals(4, shown.size());
		assertEquals("See you at the finish line", shown.get(3));
		// The edit box is cleared after a send.
		assertEquals("", Flows.text(thread, "pp_msgs_edit"));
	}

	@Test
	public void aMessageTheServerRefusesStopsTheProgressAndSaysItFailed() {
		PPMessageList thread = thread();
		// Bob, member 2, is taken out of Alice's friends, and the server then refuses the message.
		StubServer.world().members.get(1L).friends.remove(2L);
		((EditText) Flows.view(thread, "pp_msgs_edit")).setText("Still there?");
		Flows.view(thread, "pp_msgs_btn_send").performClick();
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
				.contains(thread.getString(ResourceUtil.get_string("pp_err_message_fail"))));
		// After the refusal the progress indicator is gone and an alert says the message failed.
		assertEquals(View.GONE, Flows.view(thread, "pp_loading_progress").getVisibility());
	}
}
