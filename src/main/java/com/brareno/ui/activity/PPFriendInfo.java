/*
 * Shows another member's profile in one of two layouts: a non-friend sees a friend-request button
 * and a guide, while a friend gets achievements, shared and exclusive games, friends of the
 * friend, and message and delete buttons. init reads the launch extras, initUI wires the views for
 * the current mode, and reloadData then fetches either a single member lookup or one composite
 * request whose four parts fill the screen. Each list shows the first page from that response and
 * loads later pages through onMore callbacks. The outcome of a friend request is kept in
 * resultExtras and handed back only when the user presses back, while deleting a friend finishes
 * the screen with an update result.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.internal.ResourceUtil.get_color;
import static com.brareno.ui.internal.ResourceUtil.get_dimen;
import static com.brareno.ui.internal.ResourceUtil.get_drawable;
import static com.brareno.ui.internal.ResourceUtil.get_id;
import static com.brareno.ui.internal.ResourceUtil.get_layout;
import static com.brareno.ui.internal.ResourceUtil.get_plurals;
import static com.brareno.ui.internal.ResourceUtil.get_string;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendInfo;
import com.brareno.core.internal.model.FriendRequestResult;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Friend;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPAchievementInfo;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameAdapterForMemberShipApp;
import com.brareno.ui.widget.PPPlayerInfo;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

/**
 * The loading splash, the error handling and the hooks overridden here (init, reloadData,
 * getContentId) come from the base activity.
 */
public class PPFriendInfo extends PPTitleActivity {

	Button sendMsgBtn;
	TextView frndOfFrndCountTv;
	private RoundedRectListView commonGameLv;
	private RoundedRectListView exclusiveGameLv;
	Button requestFriendBtn;

	/**
	 * Member id of the profile shown; it is the key for every server call on this screen and is
	 * put into resultExtras.
	 */
	long friendId;

	PPAchievementInfo achvInfo;

	/**
	 * Holds the inverse of the IS_FRIEND extra, so true selects the non-friend layout; it is set
	 * to false after an auto-accepted request so that initUI can rebuild the friend layout.
	 */
	boolean isNotFriendOfLoginUser;
	/**
	 * True when a request was already sent before opening; it is read only in initUI, to grey out
	 * and disable the request button.
	 */
	boolean isFriendRequested;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; they must differ from each
	 * other and from any id the base class handles through super.onCreateDialog.
	 */
	final int DIAG_DELETE_FRIEND = 28;

	Button deleteFrndBtn;

	final int DIAG_REQUEST_FRIEND_RESULT_1 = 29;
	final int DIAG_REQUEST_FRIEND_RESULT_2 = 30;
	final int DIAG_REQUEST_FRIEND_FAIL = 31;

	/**
	 * Stays null until a request-result dialog is dismissed; onBackPressed sets a result only when
	 * it is non-null.
	 */
	Bundle resultExtras;

	PPFriendRequestAdapter adapterFrndFrnds;
	PPGameAdapterForMemberShipApp commonGameAdapter;
	private PPGameAdapter exclusiveGameAdapter;

	RoundedRectListView frndFrndList;

	/**
	 * Position of this member in the caller's list, or -1 when the extra is absent; it is echoed
	 * back unchanged in resultExtras.
	 */
	int previousListPosition;
	/**
	 * Starts as the MEMBER_NAME extra but is overwritten with the server nickname once data
	 * arrives, so later texts and newly created dialogs use the server value.
	 */
	String friendName;

	@Override
	void init() {

		// set friend name
		friendName = getIntent().getExtras().getString("MEMBER_NAME");
		// Every read here goes through getExtras(), so the launching intent must carry an extras
		// bundle; the title keeps the launch name even after friendName is replaced.
		setTitle(friendName);

		// set member id
		friendId = getIntent().getExtras().getLong("MEMBER_ID");

		// check state
		isNotFriendOfLoginUser = getIntent().getExtras().getBoolean("IS_FRIEND");
		isFriendRequested = getIntent().getExtras().getBoolean("IS_FRIEND_REQUESTED");
		// Defaults to -1 when the caller supplies no position.
		previousListPosition = getIntent().getExtras().getInt("LIST_POSITION", -1);

		// After this line, true means the caller passed IS_FRIEND as false or omitted it, since
		// getBoolean returns false for a missing key; all code below reads only the inverted
		// value.
		isNotFriendOfLoginUser = !isNotFriendOfLoginUser; // reverse boolean--

		// initUI ends by calling reloadData, so init also starts the first fetch.
		initUI();
	}

	/**
	 * Builds the views for the current mode. It runs twice when a request is auto-accepted: first
	 * for the non-friend layout, then again after the flag is cleared, which creates the friend
	 * adapters and listeners and fetches the friend data.
	 */
	private void initUI() {

		requestFriendBtn = (Button) findViewById(get_id("pp_send_friend_request_to"));
		sendMsgBtn = (Button) findViewById(get_id("pp_send_message_to"));

		LinearLayout llFriendInfoGuide = (LinearLayout) findViewById(get_id("pp_friend_addition_info_guide"));
		LinearLayout llFriendInfo = (LinearLayout) findViewById(get_id("pp_friend_addition_info"));

		// init button--
		if (isNotFriendOfLoginUser) {
			requestFriendBtn.setVisibility(View.VISIBLE);
			sendMsgBtn.setVisibility(View.GONE);

			llFriendInfoGuide.setVisibility(View.VISIBLE);
			llFriendInfo.setVisibility(View.GONE);
		} else {
			requestFriendBtn.setVisibility(View.GONE);
			sendMsgBtn.setVisibility(View.VISIBLE);

			llFriendInfoGuide.setVisibility(View.GONE);
			llFriendInfo.setVisibility(View.VISIBLE);
		}

		// request friend btn -> set grey
		if (isNotFriendOfLoginUser) {
			// A request pending from before opening disables the button at once; onSuccess applies
			// the same grey styling after a new request is sent.
			if (isFriendRequested) {
				requestFriendBtn.setText(get_string("pp_friend_info_friend_request_disable_btn"));
				requestFriendBtn.setBackgroundResource(get_drawable("pp_btn_black"));
				requestFriendBtn.setTextColor(getResources().getColor(get_color("pp_text_row_grey")));
				requestFriendBtn.setEnabled(false);
			}

			TextView tvRequestFriendGuide = (TextView) findViewById(get_id("pp_request_friend_guide"));
			Utility.applyFormatArg(tvRequestFriendGuide, friendName);

			requestFriendBtn.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void onClick(View v) {
					// The result arrives through the callback; an error and a false result both
					// show the same failure dialog.
					PPCore.getInstance().friendRequestDetail(new ApiCallbackAdapter<FriendRequestResult>() {

						@Override
						public void onPrepare() {
						}

						@Override
						public void onError(Throwable e) {
							showDialog(DIAG_REQUEST_FRIEND_FAIL);
						}

						@Override
						public void onSuccess(FriendRequestResult result) {
							if (result.isResult()) {
								// With auto-accept the member is already a friend, so the flag is
								// cleared and initUI reruns to build the friend layout and load
								// its data; otherwise the request stays pending and only the
								// button is disabled.
								if (result.isAutoAccept()) {
									showDialog(DIAG_REQUEST_FRIEND_RESULT_2);
									isNotFriendOfLoginUser = false;
									initUI();
								} else {
									showDialog(DIAG_REQUEST_FRIEND_RESULT_1);
									requestFriendBtn.setText(get_string("pp_friend_info_friend_request_disable_btn"));
									requestFriendBtn.setBackgroundResource(get_drawable("pp_btn_black"));
									requestFriendBtn.setTextColor(get_color("pp_text_row_grey"));
									requestFriendBtn.setTextColor(getResources().getColor(get_color("pp_text_row_grey")));
									requestFriendBtn.setEnabled(false);
								}

							} else {
								showDialog(DIAG_REQUEST_FRIEND_FAIL);
							}
						}
					}, friendId);

				}
			});
		} else {
			// frnd frnd list
			adapterFrndFrnds = new PPFriendRequestAdapter(getApplicationContext()) {
				// The count is lowered before the super call so that the observer, on its next
				// run, formats the reduced total rather than the server's original one.
				@Override
				public void onBtnSuccess(PPFriendRequestItem item) {
					frndOfFrndCountValue--;
					super.onBtnSuccess(item);
				}
			};

			frndOfFrndCountTv = (TextView) findViewById(get_id("pp_friendsoffriend"));
			frndFrndList = (RoundedRectListView) findViewById(get_id("pp_friendlist"));
			frndFrndList.setAdapter(adapterFrndFrnds);
			adapterFrndFrnds.setListViewHeightAutoChange(frndFrndList);

			// Recomputes the heading whenever the list changes: an empty list hides it; otherwise
			// the plural resource is picked from the quantity and filled with the name and count.
			// For example, a total of 3 picks the form for Utility.getPPQuantity(3) and formats it
			// with friendName and 3.
			adapterFrndFrnds.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					if (adapterFrndFrnds.isEmpty()) {
						frndOfFrndCountTv.setVisibility(View.GONE);
					} else {
						// The plural template is put on the view before applyFormatArg fills in
						// its arguments.
						String strQuanText = getApplicationContext().getResources().getQuantityString(get_plurals("pp_friendsoffriends"), Utility.getPPQuantity(frndOfFrndCountValue));
						frndOfFrndCountTv.setText(strQuanText);

						Utility.applyFormatArg(frndOfFrndCountTv, friendName, frndOfFrndCountValue);
					}
				}
			});

			achvInfo = (PPAchievementInfo) findViewById(get_id("pp_achv_info"));

			deleteFrndBtn = (Button) findViewById(get_id("pp_delete_frnd"));
			deleteFrndBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(DIAG_DELETE_FRIEND);
				}
			});

			// Created once here and reused by every reload, unlike the shared-games adapter, which
			// setCommonGameInfo recreates on each call; the overrides turn off the bottom row and
			// the arrow.
			exclusiveGameAdapter = new PPGameAdapter(getApplicationContext()) {
				@Override
				protected boolean showBottom() {
					return false;
				}

				@Override
				protected boolean showArrow() {
					return false;
				}
			};
			exclusiveGameLv = (RoundedRectListView) findViewById(get_id("pp_exclusive_gamelist"));
			exclusiveGameLv.setAdapter(exclusiveGameAdapter);
			exclusiveGameAdapter.setListViewHeightAutoChange(exclusiveGameLv);
			exclusiveGameAdapter.addEmptyGoneView(findViewById(get_id("pp_exclusivegames")));

			// games without Android support show a notice, others offer the app store
			exclusiveGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					// position is read again inside the dialog listener, which is why it is final.
					// A game marked YN.N for Android gets an information dialog with no listener;
					// any other value offers the shop URL.
					if (exclusiveGameAdapter.getItem(position).getApp().getAndroidYn() == YN.N) {
						UIHelper.showConfirmDiag(PPFriendInfo.this, getString(get_string("pp_not_supported_app")), false, null);
					} else {
						UIHelper.showConfirmDiag(PPFriendInfo.this, getString(get_string("pp_diag_goto_appstore")), true, new DialogInterface.OnClickListener() {

							@SuppressWarnings("synthetic-access")
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								// Only the positive button opens the URL; negative or any other
								// button does nothing.
								case Dialog.BUTTON_POSITIVE:
									UIHelper.openUrl(getApplicationContext(), exclusiveGameAdapter.getItem(position).getApp().getShopUrl());
									break;
								case Dialog.BUTTON_NEGATIVE:
								default:
									break;
								}
							}
						});

					}

				}
			});

		}
		// Both branches end here, so every initUI run, including the rerun after auto-accept,
		// triggers a fresh fetch.
		reloadData();

	}

	/**
	 * Shows the splash, then loads by mode; each success path stops the splash, while errors go to
	 * gotoError.
	 */
	@Override
	protected void reloadData() {
		showLoadingSplash();
		if (isNotFriendOfLoginUser) {
			// The non-friend view needs only public profile data, fetched for a one-element id
			// array.
			long[] memberIds = { friendId };
			PPImpl.getInstance().listMembers(memberIds, new ApiCallbackAdapter<List<MemberInfo>>() {
				@Override
				public void onError(Throwable e) {
					gotoError(e);
				}

				@Override
				public void onSuccess(List<MemberInfo> result) {

					// An empty result leaves the profile views as they are but still stops the
					// splash below.
					if (result.size() > 0) {
						final PPPlayerInfo pInfo = (PPPlayerInfo) findViewById(get_id("pp_friend_info"));

						pInfo.setNonEditable();

						MemberInfo info = result.get(0);

						// Change Friend Name
						friendName = info.getNickname();
						pInfo.getNick().setText(friendName);

						// The flag is read again when the response arrives; while it is set, the
						// feeling line shows a fixed not-friend label instead of the member's own
						// text.
						if (isNotFriendOfLoginUser) {
							pInfo.getFeeling().setText(get_string("pp_friend_info_not_friend"));
						}

						// The big-profile dimension is used for both width and height. PPUrlImage
						// gets a loading icon and a default user icon; the drawable from getIcon
						// is set at once, and the callback swaps in the downloaded bitmap.
						int customImgCoordSize = getResources().getDimensionPixelSize(get_dimen("pp_img_profile_big"));
						pInfo.getImage().setBackgroundDrawable(
								new PPUrlImage(Utility.getBitmapDrawable(get_drawable("pp_loading_icon_default"), getResources()), Utility.getBitmapDrawable(
										get_drawable("pp_user_icon_default"), getResources()), info.getProfileImgUrl()).setCustomImageCoord(
										new int[] { customImgCoordSize, customImgCoordSize }).getIcon(new PPImageCallback() {
									@Override
									public void onImageLoaded(BitmapDrawable callback) {
										pInfo.getImage().setBackgroundDrawable(callback);
									}
								}));
					}
					stopLoadingSplash();
				}
			});
		} else {
			PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
				@Override
				public void onError(Throwable e) {
					gotoError(e);
				}

				@Override
				public void onSuccess(Map<String, CompositeRespItem> result) {
					// Each part is looked up by the key used in makeReq and cast to the type that
					// request returns. The friend info goes first so friendName is updated before
					// setUniqGameInfo formats its header with it.
					setFriendInfo(result.get(reqIdFrnd));

					@SuppressWarnings("unchecked")
					PagingList<App> commonGames = (PagingList<App>) result.get(reqIdCommonGame).getResultObject();
					setCommonGameInfo(commonGames);

					@SuppressWarnings("unchecked")
					PagingList<App> uniqGames = (PagingList<App>) result.get(reqIdUniqGame).getResultObject();
					setUniqGameInfo(uniqGames);

					@SuppressWarnings("unchecked")
					PagingList<Friend> frnds = (PagingList<Friend>) result.get(reqIdFrndFrnd).getResultObject();
					setFrndFrnds(frnds);

					// The widget's game count is the sum of both totals: for example, 4 shared and
					// 2 exclusive games give 6. It uses getTotal, not the size of the first page.
					achvInfo.setTotalGameCount(commonGames.getTotal() + uniqGames.getTotal());

					stopLoadingSplash();
				}
			}, makeReq(), null);
		}
	}

	/**
	 * Builds the batch that reloadData sends; each item's key is later used to pick its response
	 * out of the result map.
	 */
	private CompositeUrlRequest makeReq() {
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.setShouldAllRequestSuccess(true);

		req.addReqItem(new CompositeReqItem(reqIdFrnd, RequestFactory.FRND_INFO, Util.newMap("frnd_id", friendId)));
		// Both game queries share FRND_APPS and differ only in the selector: @common feeds the
		// shared list and @friendonly the exclusive one.
		req.addReqItem(new CompositeReqItem(reqIdCommonGame, RequestFactory.FRND_APPS, Util.newMap("frnd_id", friendId, "selector", "@common")));
		req.addReqItem(new CompositeReqItem(reqIdUniqGame, RequestFactory.FRND_APPS, Util.newMap("frnd_id", friendId, "selector", "@friendonly")));
		req.addReqItem(new CompositeReqItem(reqIdFrndFrnd, RequestFactory.FRND_FRNDS, Util.newMap("frnd_id", friendId)));

		return req;
	}

	/**
	 * Keys that join makeReq to the response map; changing one side alone breaks the lookup in
	 * reloadData.
	 */
	final String reqIdFrnd = "frnd";
	final String reqIdCommonGame = "frnd_common";
	final String reqIdUniqGame = "frnd_uniq";
	final String reqIdFrndFrnd = "frnd_frnd";

	/**
	 * The friends-of-friend total from the last response, lowered by one on each successful row
	 * button; the list observer reads it for the heading.
	 */
	long frndOfFrndCountValue = 0;

	/**
	 * Builds a new adapter on every call, so the clear that follows acts only on the fresh one.
	 * The first page comes from the response, and later pages come from getCommonGameList through
	 * onMore.
	 */
	void setCommonGameInfo(PagingList<App> apps) {
		commonGameAdapter = new PPGameAdapterForMemberShipApp(PPFriendInfo.this);
		commonGameAdapter.clear();

		// The plural is chosen from the overall total, not the page size, and the header is then
		// formatted with that total; for example, 12 games with 10 on the first page show 12.
		String strQuanText = getApplicationContext().getResources().getQuantityString(get_plurals("pp_sharedgames"), Utility.getPPQuantity(apps.getTotal()));
		((TextView) findViewById(get_id("pp_sharedgames"))).setText(strQuanText);
		Utility.applyFormatArg(((TextView) findViewById(get_id("pp_sharedgames"))), apps.getTotal());

		for (App app : apps.getList()) {
			commonGameAdapter.add(app);
		}

		// nextPageParam from this response is where onMore starts; each MoreApiCallback appends
		// its page through addItem.
		commonGameAdapter.setPagingParam(apps.nextPageParam());
		commonGameAdapter.setOnMoreListener(new OnMoreListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().getCommonGameList(commonGameAdapter.new MoreApiCallback<App>() {
					@Override
					public void addItem(List<App> list) {
						for (App app : list) {
							commonGameAdapter.add(app);
						}
					}
				}, friendId, nextPagingParam);
			}
		});

		commonGameLv = (RoundedRectListView) findViewById(get_id("pp_shared_gamelist"));

		// Games with neither achievements nor leaderboards have nothing to compare, so their click
		// is ignored; any other game opens the compare screen with the member and game ids and
		// names.
		commonGameLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// go to compare page.
				if (commonGameAdapter.getItem(position).getApp().getAchievementYn() == YN.N && commonGameAdapter.getItem(position).getApp().getLeaderboardYn() == YN.N) {
					// there is no achievement.
				} else {
					Intent i = new Intent(PPFriendInfo.this, PPCompareFriend.class);
					i.putExtra("MEMBER_ID", friendId);
					i.putExtra("MEMBER_NAME", friendName);
					i.putExtra("APP_ID", commonGameAdapter.getItem(position).getApp().getAppId());
					i.putExtra("APP_TITLE", commonGameAdapter.getItem(position).getApp().getAppTitle());
					startActivityForResult(i, UIHelper.REQ_CODE_NORM);
				}
			}
		});
		// The adapter is bound only after it has been filled, and notifyDataSetChanged then
		// refreshes the list.
		commonGameLv.setAdapter(commonGameAdapter);
		commonGameAdapter.setListViewHeightAutoChange(commonGameLv);
		commonGameAdapter.addEmptyGoneView(findViewById(get_id("pp_sharedgames")));
		commonGameAdapter.notifyDataSetChanged();
	}

	/**
	 * Reuses the adapter made in initUI, so clearing it first keeps a reload from duplicating the
	 * exclusive games.
	 */
	void setUniqGameInfo(PagingList<App> apps) {

		exclusiveGameAdapter.clear();

		String strQuanText = getApplicationContext().getResources().getQuantityString(get_plurals("pp_exclusivegames"), Utility.getPPQuantity(apps.getTotal()));
		((TextView) findViewById(get_id("pp_exclusivegames"))).setText(strQuanText);
		// Unlike the shared-games header, this one is formatted with friendName as well as the
		// total.
		Utility.applyFormatArg(((TextView) findViewById(get_id("pp_exclusivegames"))), friendName, apps.getTotal());

		for (App app : apps.getList()) {
			exclusiveGameAdapter.add(app);
		}
		// Same paging flow as the shared list, but later pages come from getExclusiveGameList.
		exclusiveGameAdapter.setPagingParam(apps.nextPageParam());
		exclusiveGameAdapter.setOnMoreListener(new OnMoreListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().getExclusiveGameList(exclusiveGameAdapter.new MoreApiCallback<App>() {
					@Override
					public void addItem(List<App> list) {
						for (App app : list) {
							exclusiveGameAdapter.add(app);
						}
					}
				}, friendId, nextPagingParam);

			}
		});
		exclusiveGameAdapter.notifyDataSetChanged();
	}

	private void setFrndFrnds(PagingList<Friend> frnds) {

		// The count is set before rows are added, so any observer run from here on sees the new
		// total; rows are appended to the existing adapter.
		frndOfFrndCountValue = frnds.getTotal();
		for (Friend frnd : frnds.getList()) {
			adapterFrndFrnds.add(frnd);
		}
		adapterFrndFrnds.setPagingParam(frnds.nextPageParam());
		adapterFrndFrnds.setOnMoreListener(new OnMoreListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void onMore(PagingParam nextPagingParam) {

				// Later pages come from listFriendsOfFriends with the same friend id and are
				// appended through addItem.
				PPCore.getInstance().listFriendsOfFriends(adapterFrndFrnds.new MoreApiCallback<Friend>() {
					@Override
					public void addItem(List<Friend> list) {
						for (Friend frnd : list) {
							adapterFrndFrnds.add(frnd);
						}
					}
				}, friendId, nextPagingParam);
			}
		});
		adapterFrndFrnds.notifyDataSetChanged();

	}

	/**
	 * Fills the profile, the achievement summary and the buttons from the friend info response.
	 * 
	 * @param compositeRespItem
	 */
	void setFriendInfo(CompositeRespItem compositeRespItem) {
		// The same profile widget is filled by the member lookup in reloadData; here it also gets
		// the friend's own feeling text.
		final PPPlayerInfo pInfo = (PPPlayerInfo) findViewById(get_id("pp_friend_info"));
		pInfo.setNonEditable();

		// The response object is cast to FriendInfo, which carries both the friend and the
		// achievement summary.
		FriendInfo info = (FriendInfo) compositeRespItem.getResultObject();

		final Friend frnd = info.getFriend();
		// Change Friend Name
		friendName = frnd.getNickname();
		// The server nickname replaces the launch name, and both the message and delete buttons
		// below are formatted with it.
		pInfo.getNick().setText(friendName);
		pInfo.getFeeling().setText(frnd.getFeeling());
		int customImgCoordSize = getResources().getDimensionPixelSize(get_dimen("pp_img_profile_big"));
		pInfo.getImage().setBackgroundDrawable(
				new PPUrlImage(Utility.getBitmapDrawable(get_drawable("pp_loading_icon_default"), getResources()), Utility.getBitmapDrawable(
						get_drawable("pp_user_icon_default"), getResources()), frnd.getProfileImgUrl()).setCustomImageCoord(
						new int[] { customImgCoordSize, customImgCoordSize }).getIcon(new PPImageCallback() {
					@Override
					public void onImageLoaded(BitmapDrawable callback) {
						pInfo.getImage().setBackgroundDrawable(callback);
					}
				}));

		MemberAchvSummary achv = info.getAchv();
		// setPoint returns the widget, so setCount can be chained; points are total and earned,
		// counts total and achieved.
		achvInfo.setPoint(achv.getTotalPoint(), achv.getEarnedPoint()).setCount(achv.getTotalCount(), achv.getAchievedCount());

		Utility.applyFormatArgWithEllipsize(sendMsgBtn, frnd.getNickname());
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				// go to message list, new message
				Intent i = new Intent(PPFriendInfo.this, PPMessageList.class);
				// frnd is final, so the listener can read its id and nickname when clicked.
				i.putExtra("MEMBER_ID", frnd.getMemberId());
				i.putExtra("MEMBER_NAME", frnd.getNickname());
				startActivityForResult(i, UIHelper.REQ_CODE_NORM);
			}
		});

		Utility.applyFormatArgWithEllipsize(deleteFrndBtn, friendName);
	}

	@Override
	int getContentId() {
		return get_layout("pp_friend_info");
	}

	/**
	 * These are managed dialogs: Android calls onCreateDialog once per id and reuses the result,
	 * so texts built from friendName keep the name that was current when the dialog was first
	 * created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == DIAG_DELETE_FRIEND) {
			// Confirming calls deleteFriend; on success the screen returns RESULT_CODE_UPDATE and
			// closes, and on error an error dialog appears and the screen stays open.
			dialog = UIHelper.makeConfirmDiag(this, getString(get_string("pp_remove_friend_confirm")), true, new DialogInterface.OnClickListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case Dialog.BUTTON_POSITIVE:
						PPCore.getInstance().deleteFriend(new ApiCallbackAdapter<Boolean>() {
							@Override
							public void onError(Throwable e) {
								showErrorDialog(e);
							}

							@SuppressWarnings("synthetic-access")
							@Override
							public void onSuccess(Boolean result) {
								// goto prev page
								setResult(UIHelper.RESULT_CODE_UPDATE);
								finish();
							}
						}, friendId);
						break;
					case Dialog.BUTTON_NEGATIVE:
					default:
						break;
					}
				}
			}, get_string("pp_confirm"));
		} else if (id == DIAG_REQUEST_FRIEND_RESULT_1) {
			// not auto accept
			dialog = UIHelper.makeConfirmDiag(this, getString(get_string("pp_request_friend_result_msg_1"), friendName), false, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, get_string("pp_confirm"));
			// The result is recorded on dismiss, however the dialog is closed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only the bundle is stored; it reaches the caller only through onBackPressed.
					// REQUEST_FRIEND marks a pending request.
					dialog.dismiss();

					// just save(friend request), but do not reload
					resultExtras = new Bundle();
					resultExtras.putLong("REQUEST_FRIEND", friendId);
					resultExtras.putInt("LIST_POSITION", previousListPosition);
				}
			});
		} else if (id == DIAG_REQUEST_FRIEND_RESULT_2) {
			// auto accept
			dialog = UIHelper.makeConfirmDiag(this, getString(get_string("pp_request_friend_result_msg_2"), friendName), false, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, get_string("pp_confirm"));
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void onDismiss(DialogInterface dialog) {
					dialog.dismiss();
					// DONE_REQUEST_FRIEND marks a request that was accepted at once; a later
					// dismiss of either dialog replaces the bundle.
					resultExtras = new Bundle();
					resultExtras.putLong("DONE_REQUEST_FRIEND", friendId);
					resultExtras.putInt("LIST_POSITION", previousListPosition);
				}
			});
		} else if (id == DIAG_REQUEST_FRIEND_FAIL) {
			// Shared by request errors and by rejected results.
			dialog = UIHelper.makeConfirmDiag(this, getString(get_string("pp_request_friend_fail_msg")), false, new DialogInterface.OnClickListener() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, get_string("pp_confirm"));
		} else {
			// Any other id goes to the base class.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onBackPressed() {
		// resultExtras is non-null only after a request dialog was dismissed; the bundle is then
		// returned with RESULT_OK.
		if (resultExtras != null) {
			Intent intent = new Intent(getApplicationContext(), PPFriendInfo.class);
			intent.putExtras(resultExtras);
			setResult(RESULT_OK, intent);
		}

		// setResult must come before super, because the default back handling finishes the
		// activity.
		super.onBackPressed();
	}
}
