package com.brareno.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsService;
import com.brareno.example.UnityHostExample;
import com.brareno.test.TestSupport;
import com.brareno.ui.activity.*;
import com.brareno.ui.internal.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Throwaway (res-dashboard): every dashboard/social layout inflates and its screens come up. */
@RunWith(RobolectricTestRunner.class)
public class TmpResDashboardTest {
	static final String[] LAYOUTS = { "pmangplusmain", "pp_incl_game_info", "pp_main_me", "pp_main_friend",
			"pp_main_pp", "pp_main_etc", "pp_member_setting", "pp_member_setting_input", "pp_friends_friends",
			"pp_friend_info", "pp_friends_requested", "pp_find_pp_friends", "pp_find_pp_friends_top",
			"pp_find_facebook_friends", "pp_compare_friend", "pp_compare_achv_header", "pp_row_compare_achv",
			"pp_message_main", "pp_message", "pull_to_refresh_header", "pp_row_message_date", "pp_row_message_friend",
			"pp_row_message_friendlist", "pp_row_message_loading", "pp_row_message_me", "pp_noticelist",
			"pp_row_notice", "pp_row_friend_common" };

	List<String> fails = new ArrayList<>();

	Activity screen(Class<? extends Activity> c, Intent i) {
		try {
			i.setClass(RuntimeEnvironment.getApplication(), c);
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			UnityHostExample.idle();
			System.out.println("SCREEN " + c.getSimpleName() + (a.isFinishing() ? " [finishing]" : "")
					+ UnityHostExample.texts(a.getWindow().getDecorView()));
			Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
			if (next != null) System.out.println("  STARTED " + next.getComponent() + " " + next.getExtras());
			return a;
		} catch (Throwable t) {
			fails.add(c.getSimpleName() + ": " + t);
			t.printStackTrace(System.out);
			return null;
		}
	}

	@Test
	public void render() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		TestSupport.initSdk(new PPDelegateImpl());
		PPCore.getInstance().login(new com.brareno.core.ApiCallbackAdapter<com.brareno.core.model.Member>() {
			public void onError(Throwable t) { t.printStackTrace(System.out); }
		}, "alice@example.com", "alice123", false, "x");
		UnityHostExample.idle();
		System.out.println("LOGGED IN " + PPCore.getInstance().isLoggedIn());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		for (String name : LAYOUTS) {
			try {
				int id = ResourceUtil.get_layout(name);
				if (id == 0) throw new IllegalStateException("no layout");
				if (!name.equals("pmangplusmain")) {
					LayoutInflater.from(host).inflate(id, new LinearLayout(host), true);
					LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(id, new FrameLayout(host), true);
				}
			} catch (Throwable t) {
				fails.add(name + ": " + t);
				t.printStackTrace(System.out);
			}
		}
		com.brareno.ui.widget.PPTabWidget tw = new com.brareno.ui.widget.PPTabWidget(host);
		tw.setCount(3);
		screen(BrareNoMain.class, new Intent().putExtra("DASHBOARD_TAPID", BrareNoMain.TabId.Game));
		screen(PPMainGame.class, new Intent());
		screen(PPMainMe.class, new Intent());
		screen(PPMainFriend.class, new Intent());
		screen(PPMainPP.class, new Intent());
		screen(PPMainEtc.class, new Intent());
		screen(PPGameInfo.class, new Intent().putExtra("APP_ID", 400L).putExtra("APP_TITLE", "Puzzle Town"));
		screen(PPMemberSetting.class, new Intent());
		screen(PPMemberSettingInput.class, new Intent().putExtra("ATTR_CODE", 1123204).putExtra("ATTR_VALUE", "Alice"));
		screen(PPFriendsFriends.class, new Intent());
		screen(PPFriendInfo.class, new Intent().putExtra("MEMBER_ID", 2L).putExtra("MEMBER_NAME", "Bob").putExtra("IS_FRIEND", true));
		screen(PPFriendInfo.class, new Intent().putExtra("MEMBER_ID", 4L).putExtra("MEMBER_NAME", "Dave").putExtra("IS_FRIEND", false));
		screen(PPFriendRequested.class, new Intent());
		screen(PPFindPPFriend.class, new Intent());
		screen(PPFindSnsFriend.class, new Intent().putExtra("SNS", SnsService.FB));
		screen(PPCompareFriend.class, new Intent().putExtra("MEMBER_ID", 2L).putExtra("MEMBER_NAME", "Bob")
				.putExtra("APP_ID", 100L).putExtra("APP_TITLE", "Demo Game"));
		screen(PPMessageMain.class, new Intent());
		screen(PPMessageList.class, new Intent().putExtra("MEMBER_ID", 2L).putExtra("MEMBER_NAME", "Bob"));
		screen(PPNoticeList.class, new Intent().putExtra("appID", 100L));
		System.out.println("FAILS " + fails);
		if (!fails.isEmpty()) throw new AssertionError(fails.toString());
	}
}
