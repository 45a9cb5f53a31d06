/*
 * Shows a screen comparing the logged-in member with one friend in a single app: profile images,
 * nicknames, leaderboard rank and percentile, and a list of achievements with a check mark for
 * each side that completed them. init reads the friend and app from the Intent extras, builds the
 * views and the list adapter, then calls loadData. loadData sends one composite GET with three
 * named items: app info, friend comparison and leaderboard menus. The success callback must set
 * useAchievement and useLeaderBoard from the app info before setWidgetData and compareResult run,
 * because both read those flags to choose which rows to show and how to round the table corners.
 * compareResult also stores msgContent, which the send-message button passes to PPMessageList.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.FriendCompare;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.image.PPAchvImage;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;
import java.util.Map;

public class PPCompareFriend extends PPTitleActivity {

	/**
	 * Set from Intent extras in init; appId also goes into every request parameter map and into
	 * isTapsonic.
	 */
	long appId;
	long friendId;
	String friendName;
	String appTitle;

	ImageView ivMedalMe;
	ImageView ivMedalFriend;

	Button sendMsgBtn;

	LayoutInflater layoutInflater;
	AchvCompareAdapter achvAdapter;

	BitmapDrawable lockedIcon;
	BitmapDrawable defaultIcon;
	BitmapDrawable loadingIcon;
	
	ListView achvList;
	
	/**
	 * Both flags stay false until the success callback in loadData sets them from the app info.
	 * setWidgetData, generateCompareMessage and setTableBackground all branch on them, so they
	 * must be set before those run.
	 */
	private boolean useAchievement = false;
	private boolean useLeaderBoard = false;

	TextView tv_proile_header;

	/**
	 * Set by compareResult only after the data loads; until then a tap on the send button passes
	 * an empty ETC extra.
	 */
	String msgContent = "";
	
	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_compare_friend");
	}

	/**
	 * Loading and fallback drawables shared by both profile images, mine in init and the friend's
	 * in setWidgetData. They are created at the top of init because the PPUrlImage for my image is
	 * built from them later in the same method.
	 */
	BitmapDrawable profileLoading = null;
	BitmapDrawable profileDefault = null;
	
	@Override
	void init() {
		profileLoading = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_medium"), getResources());
		profileDefault = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_medium"), getResources());
		
		// getExtras() is used without a null check, so the launching Intent must carry MEMBER_ID,
		// MEMBER_NAME, APP_ID and APP_TITLE.
		this.friendId = getIntent().getExtras().getLong("MEMBER_ID");
		this.friendName = getIntent().getExtras().getString("MEMBER_NAME");
		PPTitle titleView = (PPTitle) findViewById(ResourceUtil.get_id("pp_title"));
		titleView.setText(friendName);

		this.appId = getIntent().getExtras().getLong("APP_ID");
		this.appTitle = getIntent().getExtras().getString("APP_TITLE");

		ivMedalMe = (ImageView) findViewById(ResourceUtil.get_id("pp_compare_img_me_medal"));
		ivMedalFriend = (ImageView) findViewById(ResourceUtil.get_id("pp_compare_img_frnd_medal"));
		ivMedalMe.setVisibility(View.GONE);
		ivMedalFriend.setVisibility(View.GONE);
		
		tv_proile_header = (TextView)findViewById(ResourceUtil.get_id("pp_compare_table_profile_header_tv"));
		
		// In the Tapsonic case the leaderboard title header is hidden, and the success callback in
		// loadData also skips filling it from the menus.
		if(isTapsonic()) {
			tv_proile_header.setVisibility(View.GONE);
		}
		
		achvList = (ListView) findViewById(ResourceUtil.get_id("pp_compare_achievment_list"));
		achvAdapter = new AchvCompareAdapter(getApplicationContext());
		
		// The header view is added before setAdapter, an order that older ListView versions
		// require.
		achvList.addHeaderView(LayoutInflater.from(getApplicationContext()).inflate(ResourceUtil.get_layout("pp_compare_achv_header"), null));
		achvList.setAdapter(achvAdapter);
		
		achvAdapter.setListViewHeightAutoChange(achvList);

		sendMsgBtn = (Button) findViewById(ResourceUtil.get_id("pp_compare_send_msg"));
		sendMsgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent i = new Intent(PPCompareFriend.this,
						 PPMessageList.class);
				 i.putExtra("MEMBER_ID", friendId);
				 i.putExtra("MEMBER_NAME", friendName);
				 i.putExtra("ETC", msgContent);
				 i.putExtra("APP_ID", appId);
				 startActivityForResult(i, UIHelper.REQ_CODE_NORM);
			}
		});

		ImageView myImg = (ImageView) findViewById(ResourceUtil.get_id("pp_compare_img_me"));
		
		int customImgCoordSize = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_compare"));

		PPUrlImage pi = new PPUrlImage(this.profileLoading, this.profileDefault, PPCore.getInstance().getLoginMember().getProfileImgUrl());
		pi.setCustomImageCoord(new int[] { customImgCoordSize, customImgCoordSize });
		
		// The drawable returned now is shown right away, and the callback replaces it with the
		// loaded bitmap once that arrives.
		myImg.setBackgroundDrawable(pi.getIcon(new PPImageCallback() {
			@Override
			public void onImageLoaded(BitmapDrawable content) {
				myImg.setBackgroundDrawable(content);
			}
		}));

		// These icons must exist before any AchvCompareItem is built, since each item hands them
		// to PPAchvImage; loadData runs after them, so they are ready in time.
		lockedIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_locked_achivement_icon"),
				getResources());
		defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_ic_achievement_list"),
				getResources());
		loadingIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_achi"),
				getResources());

		loadData(this.friendId);
	}

	private void loadData(long frndId) {
		// The "@self" member and the device code are used for the app-info item, and the whole map
		// is merged into the leaderboard request below.
		Map<String, Object> paramMap = Util.newMap("app_id", appId, "member_id", "@self", "device_cd", "ANDROID");
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem("appinfo", RequestFactory.APP_INFO, paramMap));
		req.addReqItem(new CompositeReqItem("friend", RequestFactory.APP_COMPARE_FRND, Util.newMap("member_id", frndId, "app_id", appId)));
		
		// The leaderboard-menu parameters are the first page from PagingParam(0L), plus everything
		// in paramMap, plus menu_id "@top". putAll overwrites any key the paging map shares with
		// paramMap.
		Map<String, Object> pagingParamMap = new PagingParam(0L).toMap(); 
		pagingParamMap.putAll(paramMap);
		pagingParamMap.put("menu_id", "@top");
		req.addReqItem(new CompositeReqItem("lb_menus", RequestFactory.APP_LB_LIST, pagingParamMap));
		
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				// The lookup keys must match the names given to each CompositeReqItem in the
				// request above.
				CompositeRespItem resp = result.get("appinfo");
				App app = (App)resp.getResultObject();
				useAchievement = YN.getBoolean(app.getAchievementYn());
				useLeaderBoard = YN.getBoolean(app.getLeaderboardYn());
				
				resp = result.get("friend");
				// The flags set just above are read by both setWidgetData and compareResult, so
				// they must come first.
				setWidgetData((FriendCompare)resp.getResultObject());
				compareResult((FriendCompare)resp.getResultObject());
				
				// The lb_menus item is requested in every case, but it is read only when the
				// profile header is visible.
				if(!isTapsonic()) {
					resp = result.get("lb_menus");
					@SuppressWarnings("unchecked")
					List<LeaderboardMenu> lbMenus = (List<LeaderboardMenu>)resp.getResultObject();
					getDefaultLeaderBoardTitle(lbMenus);
				}
				// The splash is removed only on success; on failure onError hands the exception to
				// gotoError.
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			// Uses the name of the first menu marked as default. If no menu is marked, the header
			// keeps its layout text.
			private void getDefaultLeaderBoardTitle(List<LeaderboardMenu> lbMenus) {
				for(LeaderboardMenu lbm : lbMenus) {
					if(lbm.isDefault()) {
						tv_proile_header.setText(lbm.getMenuName());
						break;
					}
				}
			}
		}, req, null);
	}

	/**
	 * Fills the friend's image and both nicknames, then the rank rows or the achievement rows
	 * depending on the flags, and finally rounds the table corners to fit the rows that stayed
	 * visible.
	 */
	private void setWidgetData(final FriendCompare result) {
		ImageView frndImg = (ImageView) findViewById(ResourceUtil.get_id("pp_compare_img_frnd"));
		
		int customImgCoordSize = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_compare"));

		PPUrlImage pi = new PPUrlImage(this.profileLoading, this.profileDefault, result.getFriendProfileImgUrl());
		pi.setCustomImageCoord(new int[] { customImgCoordSize, customImgCoordSize });
		
		frndImg.setBackgroundDrawable(pi.getIcon(new PPImageCallback() {
			@Override
			public void onImageLoaded(BitmapDrawable content) {
				frndImg.setBackgroundDrawable(content);
			}
		}));
		
		((TextView) findViewById(ResourceUtil.get_id("pp_compare_my_name"))).setText(result.getMemberNickname());
		((TextView) findViewById(ResourceUtil.get_id("pp_compare_frnd_name"))).setText(result.getFriendNickname());

		Utility.applyFormatArgWithEllipsize(sendMsgBtn, friendName);

		if(useLeaderBoard) {
			// A rank or total of 0 means there is no ranking to show, so the row switches to its
			// empty view instead of calling setRankInfo.
			if(result.getMyRank() == 0 || result.getRankTotal() == 0) {
				findViewById(ResourceUtil.get_id("pp_rank_me")).setVisibility(View.GONE);
				findViewById(ResourceUtil.get_id("pp_rank_me_empty")).setVisibility(View.VISIBLE);
			} else {
				setRankInfo(ResourceUtil.get_id("pp_compare_my_rank"), ResourceUtil.get_id("pp_compare_my_rate"), ResourceUtil.get_id("pp_compare_my_rank_top"), result.getMyRank(), result.getRankTotal());
			}
			if(result.getFriendRank() == 0 || result.getRankTotal() == 0) {
				findViewById(ResourceUtil.get_id("pp_rank_frnd")).setVisibility(View.GONE);
				findViewById(ResourceUtil.get_id("pp_rank_frnd_empty")).setVisibility(View.VISIBLE);
			} else {
				setRankInfo(ResourceUtil.get_id("pp_compare_frnd_rank"), ResourceUtil.get_id("pp_compare_frnd_rate"), ResourceUtil.get_id("pp_compare_frnd_rank_top"), result.getFriendRank(), result.getRankTotal());
			}
			Utility.applyFormatArg((TextView) findViewById(ResourceUtil.get_id("pp_compare_total_players")), result.getRankTotal());
		} else {
			((TableRow)findViewById(ResourceUtil.get_id("pp_compare_table_leaderboard"))).setVisibility(View.GONE);
			((ImageView)findViewById(ResourceUtil.get_id("pp_compare_line_1"))).setVisibility(View.GONE);
		}
		if(useAchievement) {
			int achvPointTotal = 0;
			long myAchvs = 0L;
			long myAchvPoints = 0L;
			long frndAchvs = 0L;
			long frndAchvPoints = 0L;
			// The adapter is cleared before it is refilled, so reloadData does not add the rows a
			// second time.
			achvAdapter.clear();
			for (FriendCompare.AchievementCompare achv : result.getAchvs()) {
				achvAdapter.add(new AchvCompareItem(achv));
				achvPointTotal += achv.getPoint();
				if(achv.getDoneYn() == YN.Y) {
					myAchvs += 1L;
					myAchvPoints += achv.getPoint();
				}
				if(achv.getFriendDoneYn() == YN.Y) {
					frndAchvs += 1L;
					frndAchvPoints += achv.getPoint();
				}
			}
			achvAdapter.notifyDataSetChanged();
			Utility.applyFormatArg((TextView) findViewById(ResourceUtil.get_id("pp_compare_achv_count_total")), result.getAchvs().size());
			Utility.applyFormatArg((TextView) findViewById(ResourceUtil.get_id("pp_compare_achv_point_total")), achvPointTotal);
			
			((TextView) findViewById(ResourceUtil.get_id("pp_compare_frnd_achv_count"))).setText(Long.toString(frndAchvs));
			Utility.applyFormatArg((TextView) findViewById(ResourceUtil.get_id("pp_compare_frnd_achv_point")), frndAchvPoints);
			
			((TextView) findViewById(ResourceUtil.get_id("pp_compare_my_achv_count"))).setText(Long.toString(myAchvs));
			Utility.applyFormatArg((TextView) findViewById(ResourceUtil.get_id("pp_compare_my_achv_point")), myAchvPoints);
		} else {
			((TableRow)findViewById(ResourceUtil.get_id("pp_compare_table_achievement"))).setVisibility(View.GONE);
			((ImageView)findViewById(ResourceUtil.get_id("pp_compare_line_2"))).setVisibility(View.GONE);
			achvList.setVisibility(View.GONE);
		}
		
		// Runs last because the corner radii depend on which rows were hidden above.
		setTableBackground();
	}

	/**
	 * Shows the rank as a formatted number, the percentile from Utility.convertRankToRatio, and
	 * the title text from Utility.getRatioTitle.
	 */
	private void setRankInfo(int rankViewId, int rateViewId, int rateTitleViewId, long rank, long total) {
		Utility.applyFormatArg((TextView)findViewById(rankViewId), rank);
		((TextView)findViewById(rateViewId)).setText(Integer.toString(Utility.convertRankToRatio(rank, total)));
		((TextView)findViewById(rateTitleViewId)).setText(Utility.getRatioTitle(rank, total, getResources()));
	}

	/**
	 * Both medals are reset first so that a reload with a different outcome does not leave a stale
	 * medal visible. A positive result shows my medal, a negative one shows the friend's, and zero
	 * shows neither.
	 */
	private void compareResult(FriendCompare result) {
		ivMedalMe.setVisibility(View.GONE);
		ivMedalFriend.setVisibility(View.GONE);
		
		int compareResult = result.getCompareResult();
		if(compareResult > 0) {
			ivMedalMe.setVisibility(View.VISIBLE);
		} else if(compareResult < 0) {
			ivMedalFriend.setVisibility(View.VISIBLE);
		}
		msgContent = generateCompareMessage(result);
	}
	
	/**
	 * Builds the text that is sent as ETC to the message screen. It writes a leaderboard sentence
	 * when leaderboards are on, otherwise an achievement-count sentence when achievements are on,
	 * otherwise nothing. It then appends a win, lose or fair suffix based on the sign of
	 * getCompareResult, and sets the medals the same way compareResult does.
	 */
	private String generateCompareMessage(FriendCompare result) {
		StringBuilder sb = new StringBuilder();
		
		if(useLeaderBoard) {
			int myRank = result.getMyRank();
			int frndRank = result.getFriendRank();
			int total = result.getRankTotal();
			sb.append(getString(ResourceUtil.get_string("pp_compare_msg_rank"),
					Utility.getRatioTitle(myRank, total, getResources()), getRatioTxt(myRank, total),
					Utility.getRatioTitle(frndRank, total, getResources()), getRatioTxt(frndRank, total)));
		} else if(useAchievement) {
			long myAchvs = 0L;
			long frndAchvs = 0L;
			for (FriendCompare.AchievementCompare achv : result.getAchvs()) {
				if(achv.getDoneYn() == YN.Y) {
					myAchvs += 1L;
				}
				if(achv.getFriendDoneYn() == YN.Y) {
					frndAchvs += 1L;
				}
			}
			sb.append(getString(ResourceUtil.get_string("pp_compare_msg_achv"), myAchvs, frndAchvs));
		}
		
		int compareResult = result.getCompareResult();
		if(compareResult > 0) {
			ivMedalMe.setVisibility(View.VISIBLE);
			ivMedalFriend.setVisibility(View.GONE);
			sb.append(getString(ResourceUtil.get_string("pp_compare_msg_win")));
		} else if(compareResult < 0) {
			ivMedalMe.setVisibility(View.GONE);
			ivMedalFriend.setVisibility(View.VISIBLE);
			sb.append(getString(ResourceUtil.get_string("pp_compare_msg_lose")));
		} else {
			sb.append(getString(ResourceUtil.get_string("pp_compare_msg_fair")));
		}
		
		return sb.toString();
	}
	
	/**
	 * RoundRectShape takes eight values, x/y radius pairs for the top-left, top-right,
	 * bottom-right and bottom-left corners. The profile row gets bothR when no row follows it and
	 * uppderR otherwise. The leaderboard row gets square corners (fs) when the achievement row
	 * follows, and lowerR otherwise. The achievement row, always last, gets lowerR.
	 */
	private void setTableBackground() {
		View row = findViewById(ResourceUtil.get_id("pp_compare_table_profile"));
		float[] fs;
		float[] uppderR;
		float[] lowerR;
		float[] bothR;
		
		int radius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_listview_radius"));
		
		if(isTapsonic()){
			uppderR = new float[]{radius, radius, radius, radius, 0,0,0,0};
			lowerR = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
			bothR = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
			fs = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
		} else {
			// Outside Tapsonic, the top corners are square in every array, so bothR is the same as
			// lowerR.
			uppderR = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
			lowerR = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
			bothR = new float[]{0, 0, 0, 0, radius, radius, radius, radius};
			fs = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
		}
		
		RoundRectShape shape;
		if (!useAchievement && !useLeaderBoard){
			shape = new RoundRectShape(bothR, null, null);
		} else {
			shape = new RoundRectShape(uppderR, null, null);
		}
		ShapeDrawable drawable = new ShapeDrawable(shape);
		drawable.getPaint().setColor(getResources().getColor(ResourceUtil.get_color("pp_row_bg_pressed")));
		row.setBackgroundDrawable(drawable);
		
		if (useLeaderBoard) {
			row = findViewById(ResourceUtil.get_id("pp_compare_table_leaderboard"));
			shape = new RoundRectShape(useAchievement ? fs : lowerR, null, null);
			drawable = new ShapeDrawable(shape);
			drawable.getPaint().setColor(getResources().getColor(ResourceUtil.get_color("pp_row_bg")));
			row.setBackgroundDrawable(drawable);
		}
		
		
		if (useAchievement) {
			row = findViewById(ResourceUtil.get_id("pp_compare_table_achievement"));
			shape = new RoundRectShape(lowerR, null, null);
			drawable = new ShapeDrawable(shape);
			drawable.getPaint().setColor(getResources().getColor(ResourceUtil.get_color("pp_row_bg")));
			row.setBackgroundDrawable(drawable);
		}
		
	}

	/**
	 * Looks up a TextView under the given parent, sets its text and returns it so the caller can
	 * keep styling it.
	 */
	protected TextView setTextView(View parent, int resource, CharSequence text) {
		TextView textView = (TextView) parent.findViewById(resource);
		textView.setText(text);
		return textView;
	}

	/**
	 * Shows the splash and repeats the whole composite request. setWidgetData clears the adapter
	 * before refilling it, so the rows are not duplicated.
	 */
	@Override
	protected void reloadData() {
		showLoadingSplash();
		loadData(friendId);
	}
	
	private boolean isTapsonic(){
		return Util.isTapSonic(PPCore.getInstance().getConfig().targetServer, appId);
	}
	
	/**
	 * A rank of 0 gives an empty string. Otherwise the text is the ratio followed by "%": a ratio
	 * of 5 becomes "5%".
	 */
	public static String getRatioTxt(long rank, long totalPlayers) {
		return rank == 0 ? "" : new StringBuilder().append(Utility.convertRankToRatio(rank, totalPlayers)).append("%").toString();
	}
	
	/**
	 * 친구와 비교 화면에서 업적 비교 목록을 조정하기 위한 Adapter
	 */
	class AchvCompareAdapter extends PPCommonBaseAdapter<AchvCompareItem> {
		
		public AchvCompareAdapter(Context context) {
			super(context, ResourceUtil.get_layout("pp_row_compare_achv"));
		}

		@Override
		protected void setItemContent(int position, View v, AchvCompareItem t) {
			
			// Each row view's children are looked up once and cached in its tag, so a recycled
			// view skips the findViewById calls.
			AchvCompareTag tag = (AchvCompareTag) v.getTag();
			if (tag == null) {
				tag = new AchvCompareTag(v);
				v.setTag(tag);
			}
			
			v.setClickable(true);
			
			final ImageView iv = tag.achvIv;
			
			// When the icon loads, the callback sets it and invalidates the adapter, so every
			// visible row is bound again.
			iv.setBackgroundDrawable(t.icon.getIcon(new PPImageCallback() {
				@Override
				public void onImageLoaded(BitmapDrawable content) {
					iv.setBackgroundDrawable(content);
					notifyDataSetInvalidated();
				}
			}));
			tag.achvNameTv.setText(t.achv.getTitle());
			// A null or empty description hides its view. Visibility is set in both branches
			// because row views are reused between items.
			if (t.achv.getDesc() == null || t.achv.getDesc().length() < 1) {
				tag.achvDescTv.setVisibility(View.GONE);
			} else {
				tag.achvDescTv.setVisibility(View.VISIBLE);
				tag.achvDescTv.setText(t.achv.getDesc());
			}
			Utility.applyFormatArg(tag.pointTv, t.achv.getPoint());
			
			// Each check mark shows only when that side's done flag is Y.
			tag.meChkIv.setVisibility(t.achv.getDoneYn() == YN.Y ? View.VISIBLE : View.GONE);
			tag.frndChkIv.setVisibility(t.achv.getFriendDoneYn() == YN.Y ? View.VISIBLE : View.GONE);
		}

		class AchvCompareTag {
			final ImageView achvIv;
			final TextView achvNameTv;
			final TextView achvDescTv;
			final TextView pointTv;
			final ImageView meChkIv;
			final ImageView frndChkIv;
			
			AchvCompareTag(View view) {
				achvIv = (ImageView) view.findViewById(ResourceUtil.get_id("pp_icon"));
				achvNameTv = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
				achvDescTv = (TextView) view.findViewById(ResourceUtil.get_id("pp_description"));
				pointTv = (TextView) view.findViewById(ResourceUtil.get_id("pp_points"));
				meChkIv = (ImageView) view.findViewById(ResourceUtil.get_id("pp_achv_check_me"));
				frndChkIv = (ImageView) view.findViewById(ResourceUtil.get_id("pp_achv_check_frnd"));
			}
		}
	}

	/**
	 * Pairs one achievement with a PPAchvImage built from the activity's loading, default and
	 * locked icons.
	 */
	class AchvCompareItem {
		PPImage icon = null;
		FriendCompare.AchievementCompare achv = null;

		public AchvCompareItem(FriendCompare.AchievementCompare achv) {
			this.achv = achv;
			this.icon = new PPAchvImage(loadingIcon, defaultIcon, lockedIcon, achv);
		}
	}
}
