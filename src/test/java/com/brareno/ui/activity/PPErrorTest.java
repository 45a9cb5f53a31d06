package com.brareno.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.test.TestSupport;
import com.brareno.ui.PPDelegate.UIType;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.google.gson.Gson;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Issue 7: the error screen that a failing dashboard screen opens, and how it closes. */
@RunWith(RobolectricTestRunner.class)
public class PPErrorTest {

	private final List<UIType> disappeared = new ArrayList<>();

	@Before
	public void setUp() {
		TestSupport.initSdk(new PPDelegateImpl() {
			@Override
			public void onBrareNoDisappear(UIType type) {
				disappeared.add(type);
			}
		});
	}

	private static View view(Activity a, String id) {
		return a.findViewById(ResourceUtil.get_id(id));
	}

	@Test
	public void failedDashboardScreenOpensErrorScreenWhoseCloseReportsDisappear() {
		// A leaderboard menu that the server no longer has: the stand-in refuses its children.
		LeaderboardMenu gone = new Gson().fromJson("{\"menuId\":999,\"menuName\":\"Old boards\"}", LeaderboardMenu.class);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PPLeaderBoardList.class)
				.putExtra("APP_ID", TestSupport.APP_ID).putExtra("BOARD", gone);
		PPLeaderBoardList list = Robolectric.buildActivity(PPLeaderBoardList.class, open).setup().get();
		TestSupport.idleUntil(() -> shadowOf(list).peekNextStartedActivityForResult() != null);

		IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(PPError.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(ApiFailException.class.getName(), started.intent.getStringExtra("ERROR_TYPE"));
		PPError error = Robolectric.buildActivity(PPError.class, started.intent).setup().get();
		// Not a connection failure: the explanation shows and no reload is offered.
		assertEquals(View.VISIBLE, view(error, "pp_error_tv_content").getVisibility());
		assertEquals(View.GONE, view(error, "pp_btn_reload").getVisibility());

		view(error, "pp_topstatus_close").performClick();
		assertTrue(error.isFinishing());
		assertEquals(List.of(UIType.DASHBOARD), disappeared);
	}

	@Test
	public void connectionFailureOffersReloadThatAsksTheScreenToReload() {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PPError.class)
				.putExtra("ERROR_TYPE", ConnectException.class.getName()).putExtra("WHITELABEL", true)
				.putExtra("UI_TYPE", UIType.LEADERBOARD);
		PPError error = Robolectric.buildActivity(PPError.class, open).setup().get();
		assertEquals(View.GONE, view(error, "pp_error_tv_content").getVisibility());

		view(error, "pp_btn_reload").performClick();
		assertTrue(error.isFinishing());
		assertEquals(1123888, shadowOf(error).getResultCode());
		assertTrue(disappeared.isEmpty());
	}
}
