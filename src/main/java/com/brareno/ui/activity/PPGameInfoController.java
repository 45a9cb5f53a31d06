/*
 * Drives one game's info panel inside a PPLoadingActivity. reloadData sends a single composite GET
 * for app info, the member's app summary, game friends, leaderboard menus and, when useNotice
 * allows it, notices. Its success handler stores the App, builds the views and listeners in
 * setWidget, and fills them through the set* and showSummary* helpers before it calls the subclass
 * hook initFinished. The app field and the widget fields stay null until that first successful
 * response, and the click listeners and the adapter's arrow rule read them afterwards. Failures
 * from the request or from binding go to the activity's error screen.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.MemberRankSummary;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;

/**
 * 플러스메인의 각 게임정보 뷰를 제어하며 네트워크로 서버에서 자료를 가져와서 보여준다.
 * 
 */
public abstract class PPGameInfoController {
	/**
	 * Sent as app_id in every sub-request and passed to each launched screen; most take it as
	 * APP_ID, but the notice list takes it as appID.
	 */
	long appId;

	/**
	 * All widget fields are null until setWidget runs, and that happens only inside reloadData's
	 * success handler.
	 */
	TextView frontGameTitleTxt;
	TextView defaultLeaderBoardTitle;
	ImageView gameIcon;
	TextView globalRankNumTxt;
	TextView globalRankRatioTxt;
	TextView friendRankNumTxt;
	TextView achvNumTxt;
	TextView achvNumTotalTxt;
	TextView curPointTxt;
	TextView frndsCountSummary;

	TextView lastPlayedTxt;

	PPCommonAdapter<PPFriendItem> frndsAdapter;
	RoundedRectListView frndsList;
	Button recommBtn;
	
	TextView noticeTitle;
	TextView noticeDate;
	LinearLayout noticeContainer;
	
	PPLoadingActivity activity;
	/**
	 * Holds the App from the reqKeyInfo result; it is null before the first successful load.
	 */
	App app;

	String gameName;
	private CountDownTimer timer;

	/**
	 * Built once in the constructor and shared by every PPFriendItem, including rows appended by
	 * paging.
	 */
	BitmapDrawable loadingIcon = null;
	BitmapDrawable defaultIcon = null;

	/**
	 * These keys tie each sub-request built in makeRequest to its entry in the result map read in
	 * onSuccess, so a key must match in both places.
	 */
	final String reqKeyInfo = "app_info";
	final String reqKeyMem = "app_mem";
	final String reqKeyFrnd = "app_frnd";
	final String reqKeyNotice = "app_notice";
	final String reqKeyLbMenus = "lb_menus";
	
	/**
	 * A non-null value makes the ranking bar open that board directly; otherwise the bar opens the
	 * leaderboard list.
	 */
	LeaderboardMenu leaderboardMenu = null;

	/**
	 * One instance serves both the find-friend dialog and onActivityResult, so an SNS login result
	 * reaches the adapter that started it.
	 */
	SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();

	/**
	 * Only the two friend-row icons are prepared here; no views are looked up until setWidget.
	 */
	PPGameInfoController(PPLoadingActivity view, long appId) {
		this.activity = view;
		this.appId = appId;

		loadingIcon = Utility.getBitmapDrawable(
				ResourceUtil.get_drawable("pp_loading_icon_small"), activity.getResources());
		defaultIcon = Utility.getBitmapDrawable(
				ResourceUtil.get_drawable("pp_user_icon_small"), activity.getResources());
	}

	/**
	 * Called as the last step of a successful load, after every view has been bound.
	 */
	abstract void initFinished();

	/**
	 * Consulted in makeRequest, setWidget and onSuccess; it must give the same answer each time,
	 * or onSuccess would read a notice entry that was never requested.
	 */
	abstract boolean useNotice();

	/**
	 * Runs on every successful reload, so the listeners, the timer and the friend adapter are
	 * created again each time.
	 */
	void setWidget() {

		gameIcon = (ImageView) activity.findViewById(ResourceUtil.get_id("pp_main_game_gameicon"));
		globalRankNumTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_rank_global"));
		friendRankNumTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_rank_friends"));
		achvNumTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_achv_done"));
		achvNumTotalTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_achv_all"));
		curPointTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_point_get"));
		globalRankRatioTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_rank_ratio"));

		frndsCountSummary = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_frnd_summary"));

		lastPlayedTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_lastplayed"));

		frontGameTitleTxt = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_title"));
		
		defaultLeaderBoardTitle = (TextView) activity.findViewById(ResourceUtil.get_id("pp_main_game_default_leaderboard_title"));
		
		recommBtn = (Button) activity.findViewById(ResourceUtil.get_id("pp_main_game_recomm"));
		recommBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button and restarting the 200 ms timer, whose onFinish re-enables
				// it, keeps rapid repeated taps from opening several mail drafts; the timer exists
				// by then because clicks only arrive after setWidget returns.
				recommBtn.setEnabled(false);
				timer.cancel();
				timer.start();
				// The subject is formatted with the app title, and the body with the logged-in
				// member's nickname, the title, the short shop URL and the long description.
				UIHelper.sendMail(activity, activity.getString(ResourceUtil.get_string("pp_recomm_email_subject"), app.getAppTitle()), activity
						.getString(ResourceUtil.get_string("pp_recomm_email_content"), PPCore.getInstance().getLoginMember()
								.getNickname(), app.getAppTitle(), app.getShortShopUrl(), app.getLongDesc()));
			}
		});

		// A single 200 ms interval whose only job is re-enabling the recommend button in onFinish.
		timer = new CountDownTimer(200, 200) {
			@Override
			public void onTick(long millisUntilFinished) {
			};

			@Override
			public void onFinish() {
				recommBtn.setEnabled(true);
			}
		};
		
		activity.findViewById(ResourceUtil.get_id("pp_main_game_frnd_search")).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dialog id 2 is also the id used by the find-friend button in setFindFriendBtn.
				activity.showDialog(2);
				
			}
		});

		frndsList = (RoundedRectListView) activity.findViewById(ResourceUtil.get_id("pp_main_game_friends_listview"));

		frndsAdapter = new PPCommonAdapter<PPFriendItem>(activity, ResourceUtil.get_layout("pp_row_friend_common")) {

			@Override
			protected void setItemContent(int position, View view, PPFriendItem item) {
				super.setItemContent(position, view, item);

				ImageView friendImageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_friend_image"));
				// Every row's image is replaced with the offline drawable after the base adapter
				// fills the row.
				friendImageView.setImageResource(ResourceUtil.get_drawable("pp_list_row_friend_offline"));

			}

			@Override
			protected boolean showArrow() {
				// The arrow is hidden when the app has neither achievements nor leaderboards,
				// which matches setSummary disabling row clicks in that case; it reads app, which
				// onSuccess assigns before it calls setWidget.
				return app.getAchievementYn() == YN.N && app.getLeaderboardYn() == YN.N ? false : super.showArrow();
			}
		};
		frndsList.setAdapter(frndsAdapter);
		frndsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		frndsAdapter.setListViewHeightAutoChange(frndsList);
		
		noticeContainer = (LinearLayout) activity.findViewById(ResourceUtil.get_id("pp_noticecontainer"));
		noticeTitle = (TextView) activity.findViewById(ResourceUtil.get_id("pp_row_notice_title"));
		noticeDate = (TextView) activity.findViewById(ResourceUtil.get_id("pp_row_notice_registered"));
		if (!useNotice()) {
			activity.findViewById(ResourceUtil.get_id("pp_noticetitle")).setVisibility(View.GONE);
			noticeContainer.setVisibility(View.GONE);
		}


	    // When notices are on, the container is shown here; setNoticeList can still hide it if the
	    // notice list comes back empty.
	    if (useNotice()) {
	      noticeContainer.setVisibility(View.VISIBLE);
	    } else {
	      activity.findViewById(ResourceUtil.get_id("pp_noticetitle")).setVisibility(View.GONE);
	      noticeContainer.setVisibility(View.GONE);
	    }
		
		View rankingBar = activity.findViewById(ResourceUtil.get_id("rankingbar"));
		rankingBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// leaderboardMenu is set only by checkLeaderboardMenuCount when the menu list
				// holds exactly one leaf menu, and only then does the bar skip the list screen.
				if(leaderboardMenu != null) {
					Intent intent = new Intent(activity.getApplicationContext(),
							PPLeaderBoard.class);
					intent.putExtra("APP_ID", appId);
					intent.putExtra("BOARD", leaderboardMenu);
					intent.putExtra("WHITELABEL", false);
					activity.startActivityForResult(intent,
							UIHelper.REQ_CODE_NORM);
				} else {
					// The summary value view is pressed to match the bar's own pressed state
					// before the list screen opens.
					activity.findViewById(ResourceUtil.get_id("pp_icon_lb_summary_value"))
							.setPressed(v.isPressed());
					Intent intent = new Intent(activity.getApplicationContext(),
							PPLeaderBoardList.class);
					intent.putExtra("APP_ID", appId);
					activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
				}
			}
		});

		View achvBar = activity.findViewById(ResourceUtil.get_id("achievementbar"));
		achvBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.getApplicationContext(),
						PPAchievementMain.class);
				intent.putExtra("APP_ID", appId);
				activity.startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});
	}

	/**
	 * The leaderboard summary appears only when the app has a leaderboard and a rank summary
	 * exists; otherwise the ranking bar and its title are hidden. The resulting flag tells the
	 * achievement box whether it stands alone. For example, with the leaderboard off and
	 * achievements on, the ranking bar is gone and the achievement box gets the single-box
	 * backgrounds.
	 */
	private void setSummary(App app, MemberAppInfo myAppInfo) {
		MemberRankSummary myRankSum = myAppInfo.getRankSummary();
		boolean showLeaderboardSummaray = false;
		if (app.getLeaderboardYn() == YN.Y && myRankSum != null) {
			showLeaderboardSummaray = true;
			showSummaryLb(app, myAppInfo, myRankSum);
		} else {
			activity.findViewById(ResourceUtil.get_id("rankingbar")).setVisibility(View.GONE);
			defaultLeaderBoardTitle.setVisibility(View.GONE);
		}

		MemberAchvSummary myAchvSum = myAppInfo.getAchvSummary();
		if (app.getAchievementYn() == YN.Y) {
			showSummaryAchv(app, myAchvSum, showLeaderboardSummaray);
		} else {
			activity.findViewById(ResourceUtil.get_id("achievementbar")).setVisibility(View.GONE);
		}

		Utility.applyFormatArg(lastPlayedTxt, Utility.getLastPlayedTxt(myAppInfo.getLastLoginDt()));

		if (app.getLeaderboardYn() == YN.Y || app.getAchievementYn() == YN.Y) {
			// Friend rows open a comparison screen only when the app has leaderboards or
			// achievements; otherwise the whole list is disabled.
			frndsList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(activity.getApplicationContext(),
							PPCompareFriend.class);
					// The row is looked up by position in the adapter to get the friend's member
					// id and nickname.
					intent.putExtra("MEMBER_ID", ((PPFriendItem) frndsList.getAdapter().getItem(position)).getFrnd().getMemberId());
					intent.putExtra("MEMBER_NAME", ((PPFriendItem) frndsList.getAdapter().getItem(position)).getFrnd().getNickname());
					intent.putExtra("APP_ID", appId);
					intent.putExtra("APP_TITLE", gameName);
					activity.startActivityForResult(intent,
							UIHelper.REQ_CODE_NORM);
				}
			});
		} else {
			frndsList.setEnabled(false);
		}
	}

	private void showSummaryAchv(App app, MemberAchvSummary myAchvSum, boolean showLeaderboardSummaray) {
		// A missing achievement summary is replaced by a default-constructed one, so the counts
		// still render instead of failing on null.
		if (myAchvSum == null) {
			myAchvSum = new MemberAchvSummary();
		}
		Utility.applyFormatArg(achvNumTxt, myAchvSum.getAchievedCount());
		Utility.applyFormatArg(achvNumTotalTxt, myAchvSum.getTotalCount());
		Utility.applyFormatArg(curPointTxt, myAchvSum.getEarnedPoint(), myAchvSum.getTotalPoint());
		// With no leaderboard box above it, the achievement box is the only one shown and takes
		// the both-sides backgrounds.
		if (!showLeaderboardSummaray) {
			activity.findViewById(ResourceUtil.get_id("pp_icon_achv_summary")).setBackgroundDrawable(
					activity.getResources().getDrawable(ResourceUtil.get_drawable("pp_bg_summary_both")));
			((View) activity.findViewById(ResourceUtil.get_id("pp_icon_achv_summary_value")).getParent())
					.setBackgroundDrawable(activity.getResources().getDrawable(ResourceUtil.get_drawable("pp_table_both_bg")));
		}
	}

	private void showSummaryLb(App app, MemberAppInfo myAppInfo, MemberRankSummary myRankSum) {
		// For TapSonic apps, every rank value is hidden and a TapSonic-specific message is shown;
		// the default icon is made INVISIBLE, which keeps its space, while the title is removed
		// with GONE.
		if (Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId)) {
			ViewGroup vg = (ViewGroup) activity.findViewById(ResourceUtil.get_id("pp_icon_lb_summary_value"));
			for (int i = 0; i < vg.getChildCount(); i++) {
				vg.getChildAt(i).setVisibility(View.GONE);
			}
			activity.findViewById(ResourceUtil.get_id("pp_rank_not_exist_tabsonic"))
					.setVisibility(View.VISIBLE);

			activity.findViewById(ResourceUtil.get_id("pp_icon_lb_summary_default")).setVisibility(View.INVISIBLE);

			defaultLeaderBoardTitle.setVisibility(View.GONE);
			
		} else {
			defaultLeaderBoardTitle.setVisibility(View.VISIBLE);
			// This reads the same rank summary that was passed in as myRankSum.
			int myGRank = myAppInfo.getRankSummary().getGlobalRank();
			
			if (myGRank <= 0) {//리더보드가 등록이 되지 않았을때
				// Each child of the value group is hidden so that only the not-exist label
				// remains.
				ViewGroup vg = (ViewGroup) activity.findViewById(ResourceUtil.get_id("pp_icon_lb_summary_value"));
				for (int i = 0; i < vg.getChildCount(); i++) {
					vg.getChildAt(i).setVisibility(View.GONE);
				}
				activity.findViewById(ResourceUtil.get_id("pp_rank_not_exist"))
						.setVisibility(View.VISIBLE);
				
			} else {// 리더보드가 등록되었을때
				int totalPlayers = myAppInfo.getRankSummary().getGlobalTotal();

				// Both the ratio and its title are derived from the global rank and the total
				// number of players.
				int ratio = Utility.convertRankToRatio(myGRank, totalPlayers);
				String ratioTxt = Utility.getRatioTitle(myGRank, totalPlayers, activity.getResources());

				Utility.applyFormatArg(globalRankNumTxt, myGRank);
				Utility.applyFormatArg(globalRankRatioTxt, ratioTxt, ratio);
				// The plural form chosen from the friend total is set as the text first, and
				// applyFormatArg then formats that same view with the friend rank and friend
				// total.
				friendRankNumTxt.setText(activity.getApplicationContext()
						.getResources()
						.getQuantityText(ResourceUtil.get_plurals("pp_rank_frnds_prefix"), Utility.getPPQuantity(myRankSum.getFriendTotal())));

				Utility.applyFormatArg(friendRankNumTxt, myRankSum.getFriendRank(), myRankSum.getFriendTotal());
			}
		}
		// When achievements are off, the leaderboard box is the only one shown and takes the
		// both-sides backgrounds.
		if (app.getAchievementYn() == YN.N) {
			activity.findViewById(ResourceUtil.get_id("pp_icon_lb_summary")).setBackgroundDrawable(
					activity.getResources().getDrawable(ResourceUtil.get_drawable("pp_bg_summary_both")));
			((View) activity.findViewById(ResourceUtil.get_id("pp_icon_lb_summary_value")).getParent())
					.setBackgroundDrawable(activity.getResources().getDrawable(ResourceUtil.get_drawable("pp_table_both_bg")));
		}
	}

	void reloadData() {
		// If the activity's isLoadingData flag is already set, the call does nothing, so
		// overlapping reloads are not sent.
		if (!activity.isLoadingData.get()) {
			activity.isLoadingData.set(true);
			activity.showLoadingSplash();
			PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
				@Override
				public void onError(Throwable e) {
					activity.gotoError(e);
				}

				@Override
				public void onSuccess(Map<String, CompositeRespItem> result) {
					// Any failure while binding, such as a missing result entry or a failed cast,
					// takes the same path as a request error.
					try {
						CompositeRespItem resultItem = result.get(reqKeyInfo);
						// app is assigned before setWidget because the adapter's arrow rule and
						// the click listeners read it.
						app = (App) resultItem.getResultObject();
						setWidget();				
			
						gameName = app.getAppTitle();
						frontGameTitleTxt.setText(gameName);
						ImageGetter.getImage(new ImageCallbackAdapter() {
							public void onLoad(Bitmap content) {
								gameIcon.setImageBitmap(content);
							};
						}, app.getImageUrl(activity.getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_gameicon_large"))), true);
						MemberAppInfo appInfo = (MemberAppInfo) result.get(reqKeyMem).getResultObject();
						PagingList<Friend> friends = (PagingList<Friend>) result.get(reqKeyFrnd).getResultObject();
						
						setSummary(app, appInfo);

						setGameFriendsList(friends, gameName);

						
						if(useNotice()) {//앱공지를 가져가기로 했을 때.
							setNoticeList((PagingList<Notice>) result.get(reqKeyNotice).getResultObject());
						}
						
						// The menu list entry is read twice: once for the single-menu shortcut and
						// once for the default title.
						checkLeaderboardMenuCount((List<LeaderboardMenu>) result.get(reqKeyLbMenus).getResultObject());
						
						if(!Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId)) {//Tapsonic 게임의 경우는 기본리더보드의 메뉴명을 가져오지 않는다. 
							getDefaultLeaderBoardTitle((List<LeaderboardMenu>) result.get(reqKeyLbMenus).getResultObject());
						}
						
						// The recommend button is hidden when the app's Android flag is N;
						// otherwise the game name is formatted into its label with ellipsizing.
						if(app.getAndroidYn() == YN.N) {
							recommBtn.setVisibility(View.GONE);
						} else {
							Utility.applyFormatArgWithEllipsize(recommBtn, gameName);
						}
						
						initFinished();

					} catch (Throwable t) {
						PPGameInfoController.this.onError(t);
					}
				}
				/**
				 * 리더보드가 1개일때 메뉴와 관련된 필드를 초기화한다.
				 * @param lbMenus 리더보드 목록 메뉴.
				 */
				private void checkLeaderboardMenuCount(List<LeaderboardMenu> lbMenus) {
					// Only a list of exactly one menu changes the field, so an empty, null or
					// longer list leaves the previous value in place.
					if(lbMenus != null && lbMenus.size() == 1) {
						LeaderboardMenu lbMenu = lbMenus.get(0);
						if(lbMenu.isLeaf()) {
							leaderboardMenu = lbMenu;
						} else {
							leaderboardMenu = null;
						}
					}
				}
				/**
				 * 리더보드 기본 타이틀을 가져온다.
				 * @param lbMenus 리더보드 목록 메뉴.
				 */
				private void getDefaultLeaderBoardTitle(List<LeaderboardMenu> lbMenus) {
					// The title takes the name of the first menu marked default; if no menu is
					// marked, the title keeps its current text.
					for(LeaderboardMenu lbm : lbMenus) {
						if(lbm.isDefault()) {
							defaultLeaderBoardTitle.setText(lbm.getMenuName());
							break;
						}
					}
				}
			}, makeRequest(), null);
		}
	}

	private CompositeUrlRequest makeRequest() {
		// The first two sub-requests use these base parameters, with member_id set to @self. The
		// paging map starts from the first page, PagingParam(0), and the base parameters are then
		// added to it.
		Map<String, Object> paramMap = Util.newMap("app_id", appId, "member_id", "@self");
		Map<String, Object> pagingParamMap = new PagingParam(0).toMap();
		pagingParamMap.putAll(paramMap);

		CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);

		compReq.addReqItem(new CompositeReqItem(reqKeyInfo, RequestFactory.APP_INFO, paramMap));
		compReq.addReqItem(new CompositeReqItem(reqKeyMem, RequestFactory.MEMBER_APP_INFO, paramMap));
		// The friends, leaderboard-list and notice sub-requests share this one map instance, so
		// all three carry menu_id @top, while paramMap itself is not changed.
		pagingParamMap.put("menu_id", "@top");
		compReq.addReqItem(new CompositeReqItem(reqKeyFrnd, RequestFactory.MEMBER_APP_FRNDS, pagingParamMap));
		compReq.addReqItem(new CompositeReqItem(reqKeyLbMenus, RequestFactory.APP_LB_LIST, pagingParamMap));
		if(useNotice()) {
			compReq.addReqItem(new CompositeReqItem(reqKeyNotice, RequestFactory.APP_NOTICES, pagingParamMap));
		} 
		return compReq;
	}

	/**
	 * Only the first notice is shown. Tapping it opens the full notice list, and an empty list
	 * hides both the container and its heading.
	 */
	void setNoticeList(PagingList<Notice> notices) {

		if (notices.getList().size() > 0) {
			Notice notice = notices.getList().get(0);
			PPNoticeList.NoticeItem item = new PPNoticeList.NoticeItem(notice);
			noticeTitle.setText(item.getTopString());
			noticeDate.setText(item.getBottomString(activity.getApplicationContext()));

			noticeContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(activity.getApplicationContext(),
							PPNoticeList.class);
					i.putExtra("appID", appId);
					activity.startActivity(i);
				}
			});

		} else {
			noticeContainer.setVisibility(View.GONE);
			activity.findViewById(ResourceUtil.get_id("pp_noticetitle")).setVisibility(View.GONE);
		}
	}

	private void setGameFriendsList(PagingList<Friend> friends, String gameName) {
		// Clearing the adapter first keeps a reload from stacking a second copy of the friends.
		frndsAdapter.clear();
		for (Friend frnd : friends.getList()) {
			frndsAdapter.add(new PPFriendItem(frnd, loadingIcon, defaultIcon));
		}

		// The next-page parameter is stored so the adapter's more handler can fetch further pages,
		// and each page is appended through addItem.
		frndsAdapter.setPagingParam(friends.nextPageParam());
		frndsAdapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(final PagingParam nextPagingParam) {
				PPCore.getInstance().getGameFriendList(frndsAdapter.new MoreApiCallback<Friend>() {

					@Override
					public void addItem(List<Friend> list) {
						for (Friend frnd : list) {
							frndsAdapter.add(new PPFriendItem(frnd, loadingIcon, defaultIcon));
						}
					}

				}, appId, nextPagingParam);

			}
		});
		frndsAdapter.notifyDataSetChanged();

		// Emptiness is decided from this page's list, but the summary count uses getTotal. For
		// example, with 30 friends in total and 10 on this page, the summary shows 30.
		if (friends.getList().size() == 0) {
			setFindFriendBtn(gameName);

		} else {
			frndsList.setVisibility(View.VISIBLE);
			activity.findViewById(ResourceUtil.get_id("pp_main_game_frnd_search")).setVisibility(View.GONE);
			String strQuanText = activity.getResources().getQuantityString(ResourceUtil.get_plurals("pp_gamefriends"),
					Utility.getPPQuantity(friends.getTotal()));
			frndsCountSummary.setText(strQuanText);
			
			Utility.applyFormatArg(frndsCountSummary, gameName, friends.getTotal());

		}
	}

	private void setFindFriendBtn(String gameName) {
		frndsList.setVisibility(View.GONE);
		// The resource id is set as the text, and applyFormatArg then formats that text with the
		// game name.
		frndsCountSummary.setText(ResourceUtil.get_string("pp_gamefriends_none"));
		Utility.applyFormatArg(frndsCountSummary, gameName);

		Button frndSearchBtn = (Button) activity.findViewById(ResourceUtil.get_id("pp_main_game_frnd_search"));
		frndSearchBtn.setVisibility(View.VISIBLE);
		// This re-attaches the same dialog-2 handler that setWidget installs, on the same button.
		frndSearchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.showDialog(2);
			}
		});
	}
	
	public Dialog getFindFriendDiag() {
		// The dialog is built with the shared snsLoginAdapter so that onActivityResult can
		// complete its login.
		return UIHelper.findFriend(activity, snsLoginAdapter);
	}

	
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result and the shared adapter are handed to SnsLoginHelper, and its boolean is
		// returned to the caller as is.
		return SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, activity, snsLoginAdapter);
	}
	
	/**
	 * Used by the success handler's catch block, so binding failures reach the same error screen
	 * as request failures.
	 */
	void onError(Throwable t) {
		activity.gotoError(t);
	}
	
}
