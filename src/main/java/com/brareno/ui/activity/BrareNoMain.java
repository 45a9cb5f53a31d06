/*
 * Builds the dashboard as a tab host of four activity tabs and keeps a badge on the friend tab
 * showing pending friend requests plus messages. onCreate fixes orientation, inflates the layout,
 * fills the top bar and adds the tabs. It then registers a broadcast receiver, which fetches the
 * badge at once. Each tab change sends the badge-update broadcast, and the receiver answers with
 * one composite GET request whose result goes into the friend tab's widget. The receiver is
 * registered in onCreate and onRestart and dropped in onStop and finish.
 */
package com.brareno.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTabWidget;

import java.util.Map;

public class BrareNoMain extends TabActivity {

	/**
	 * Ends up as the Friend tab's indicator because addTabSpec replaces the instance initWidget
	 * creates; setBadgeCount writes the count here.
	 */
	private PPTabWidget mTabWidget;
	/**
	 * Last badge total; addTabSpec seeds the new widget with it.
	 */
	private int cntFriendBadge = 0;
	BadgeReceiver mReceiver;
	IntentFilter mFilter;
	/**
	 * Saved under DASHBOARD_TAPID so a recreated activity opens the same tab.
	 */
	TabId currTabId = null;

	/**
	 * Names double as tab tags: addTabSpec tags tabs with toString() and the change listener maps
	 * tags back with valueOf.
	 */
	public enum TabId {
		Game, Me, Friend,
		PP,
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIHelper.doRotateScreen(this, UIHelper.getScreenOrientation(this));
		setContentView(ResourceUtil.get_layout("pmangplusmain"));
		UIHelper.registerPPMain(this);
		setUserData();
		initWidget(savedInstanceState);
		loadData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setUserData();
		regReceiver();
	}

	@Override
	protected void onStop() {
		unregReceiver();
		super.onStop();
	}

	private void setUserData() {
		// If the user name lookup fails, the title keeps its inflated text.
		TextView topTitle = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
		if (topTitle != null) {
			try {
				topTitle.setText(UIHelper.getUserName(getApplicationContext()));
			} catch (Exception e) {
				;
			}
		}
		ImageButton topClose = (ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close"));
		topClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UIHelper.exitToGame(BrareNoMain.this);
			}
		});
	}

	private void initWidget(Bundle savedInstanceState) {
		Context context = getApplicationContext();
		TabHost tabHost = getTabHost();

		mTabWidget = new PPTabWidget(context);

		addTabSpec(context, tabHost, TabId.Game, ResourceUtil.get_drawable("pp_tab_btn_game"), PPMainGame.class);
		addTabSpec(context, tabHost, TabId.Me, ResourceUtil.get_drawable("pp_tab_btn_me"), PPMainMe.class);
		addTabSpec(context, tabHost, TabId.Friend, ResourceUtil.get_drawable("pp_tab_btn_friend"),
						PPMainFriend.class);
		if(Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			addTabSpec(context, tabHost, TabId.PP, ResourceUtil.get_drawable("pp_tab_btn_etc"), PPMainEtc.class);
			RelativeLayout bar = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_statusbar"));
			UIHelper.setStatusBarForOlympic(bar);
		} else {
			addTabSpec(context, tabHost, TabId.PP, ResourceUtil.get_drawable("pp_tab_btn_pp"), PPMainPP.class);
		}

		// The saved state is read second, so after recreation it overrides the tab requested by
		// the launching intent.
		if (getIntent() != null && getIntent().getExtras() != null) {
			currTabId = (TabId) getIntent().getExtras().getSerializable("DASHBOARD_TAPID");
		}
		if (savedInstanceState != null) {
			currTabId = (TabId) savedInstanceState.getSerializable("DASHBOARD_TAPID");
		}
		tabHost.setCurrentTabByTag(currTabId.toString());

		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				try {
					// valueOf throws on a tag outside the enum; Game is used instead.
					currTabId = TabId.valueOf(tabId);
				} catch (Exception e) {
					currTabId = TabId.Game;
				}
				// Tab switches trigger a badge refresh through BadgeReceiver while it is
				// registered.
				Intent i = new Intent("com.brareno.bc.badge.update");
				getApplicationContext().sendBroadcast(i);
			}
		});
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("DASHBOARD_TAPID", currTabId);
	}

	public void finish() {
		unregReceiver();
		UIHelper.unregisterPPMain(this);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child tab activity reporting RESULT_CODE_FINISH closes the whole dashboard and returns
		// to the game.
		if (resultCode == UIHelper.RESULT_CODE_FINISH) {
			UIHelper.exitToGame(this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void addTabSpec(Context context, TabHost tabHost, TabId tabid, int res, Class<?> layout) {
		View v;

		// Only the Friend tab gets a PPTabWidget so it can show a count; the others get a plain
		// image stretched with FIT_XY.
		if (tabid == TabId.Friend) {
			mTabWidget = new PPTabWidget(context);
			mTabWidget.setImage(getResources().getDrawable(res));
			mTabWidget.setCount(cntFriendBadge);
			v = mTabWidget;
		} else {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageDrawable(getResources().getDrawable(res));
			v = imageView;
		}
		Intent intent = new Intent(context, layout);
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabid.toString()).setIndicator(v).setContent(intent);
		tabHost.addTab(tabSpec);
	}

	private void loadData() {
		regReceiver();
	}

	private void getBadgeData() {
		// Both counts come from one composite request; the keys cnt_friend and cnt_message let
		// onSuccess pick each response out of the result map.
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem("cnt_friend", RequestFactory.FRND_REQUEST_LIST, new PagingParam(0L, 0L)
						.toMap()));
		req
						.addReqItem(new CompositeReqItem("cnt_message", RequestFactory.MSG_COUNT, Util.newMap("friend_id",
										"@all")));
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				CompositeRespItem resp = result.get("cnt_friend");
				@SuppressWarnings("unchecked")
				PagingList<FriendRequest> plistReqFriend = (PagingList<FriendRequest>) resp.getResultObject();
				int count = (int) plistReqFriend.getTotal();
				Integer plistMsg = (Integer) result.get("cnt_message").getResultObject();
				count += plistMsg;
				setBadgeCount(count);
			}

			@Override
			public void onError(Throwable e) {
			}
		}, req, null);
	}

	protected void setBadgeCount(int count) {
		this.cntFriendBadge = count;
		mTabWidget.setCount(cntFriendBadge);
	}

	private void regReceiver() {
		// Keeps at most one BadgeReceiver registered across repeated calls.
		if (mReceiver != null) {
			unregReceiver();
		}
		mReceiver = new BadgeReceiver();
		mFilter = new IntentFilter("com.brareno.bc.badge.update");
		registerReceiver(mReceiver, mFilter);
		// Registration also fetches the badge once, so the count is current without waiting for a
		// broadcast.
		getBadgeData();
	}

	private void unregReceiver() {
		// Android throws if the receiver is not registered; the failure is only logged. Clearing
		// the field makes the next call a no-op, so onStop followed by finish unregisters only
		// once.
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				Log.w("pplus", "receiver unregister failed", e);
			}
			mReceiver = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int desiredOrientation = UIHelper.getScreenOrientation(this);
		// Overwrites the reported orientation with the one UIHelper wants, so super always
		// receives that orientation.
		if (newConfig.orientation != desiredOrientation) {
			newConfig.orientation = desiredOrientation;
		}
		super.onConfigurationChanged(newConfig);
	}

	class BadgeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the badge-update action triggers a refresh.
			if (intent.getAction().toString().equalsIgnoreCase("com.brareno.bc.badge.update")) {
				getBadgeData();
			}
		}
	}
}
