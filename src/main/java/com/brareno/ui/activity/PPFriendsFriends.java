/*
 * Shows the user's friends and a list of recommended friends on one screen. reloadData sends one
 * composite GET request made of two keyed sub-requests and fills each adapter from its keyed
 * result; after that each adapter fetches further pages through its own PPCore call. The
 * recommended-friends header shows recommFrndsTotal, which is seeded from the result total and
 * lowered by one whenever a button on a recommendation succeeds; the observer on recommAdapter
 * rewrites the header from it. isOpeningFriends lets only one friend-row tap open PPFriendInfo
 * until onResume resets it, and the find-friend dialog and SNS login results both go through
 * snsLoginAdapter.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.model.BasicMember;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.PPFriendRequestAdapter;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPFriendsFriends extends PPTitleActivity {
	PPFriendRequestAdapter recommAdapter;
	PPCommonAdapter<PPCommonBaseItem> friendAdapter;
	
	RoundedRectListView recommLv;
	RoundedRectListView frndsLv;
	
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;
	
	PagingList<Friend> frnds;
	PagingList<BasicMember> recomms;
	/**
	 * Set atomically on the first row tap and cleared in onResume, so a quick double tap starts at
	 * most one PPFriendInfo.
	 */
	AtomicBoolean isOpeningFriends = new AtomicBoolean(false);
	
	/**
	 * The server-side count of recommendations rather than the number of loaded rows, so the
	 * header stays right while only the first page is shown.
	 */
	long recommFrndsTotal =0;
	/**
	 * Passed to showDialog by the find-friend button and matched in onCreateDialog.
	 */
	private int DIAG_FIND_FRIEND = 1;
	private SnsLoginAdapter snsLoginAdapter = new SnsLoginAdapter();
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SnsLoginHelper gets the result first; only when it returns false does the superclass
		// handle it.
		if(!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginAdapter))
			super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * These keys name the two sub-requests and are the keys used to read their responses back out
	 * of the result map.
	 */
	final String reqKeyFrnds = "frnds";
	final String reqKeyRecomm = "recomm";
	
	@Override
	protected void reloadData() {
		showLoadingSplash();
		
		Map<String, Object> paramMap = new PagingParam(0L).toMap();
		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		req.addReqItem(new CompositeReqItem(reqKeyFrnds,  RequestFactory.FRNDS,  paramMap));
		
		// The recommendation sub-request carries sns_cd set to "@all" on top of the paging values;
		// later recommendation pages pass the same "@all" to getRecommFriendList.
		paramMap.put("sns_cd", "@all");
		
		req.addReqItem(new CompositeReqItem(reqKeyRecomm, RequestFactory.EXTERN_RECOMM_PP_FRIENDS, paramMap));
		
		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				// Each response object is cast to the list type of its sub-request: friends for
				// reqKeyFrnds, basic members for reqKeyRecomm.
				frnds = (PagingList<Friend>) result.get(reqKeyFrnds).getResultObject();
				setFriendsList();
				
				recomms = (PagingList<BasicMember>) result.get(reqKeyRecomm).getResultObject();
				// The total must be stored before setRecommFriends, because its
				// notifyDataSetChanged fires the observer that prints recommFrndsTotal.
				recommFrndsTotal = recomms.getTotal();
				setRecommFriends();
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

		}, req, null);
	}

	private void setFriendsList() {
		// The header text comes from the pp_user plural resource, picked by Utility.getPPQuantity
		// on the total; the text is set first and Utility.applyFormatArg is then applied to the
		// same view with the total.
		String strQuanText = getApplicationContext().getResources().getQuantityString(ResourceUtil.get_plurals("pp_user"), Utility.getPPQuantity(frnds.getTotal()));

		((TextView)findViewById(ResourceUtil.get_id("pp_friends_friends_curr_friends"))).setText(strQuanText);
		Utility.applyFormatArg(((TextView)findViewById(ResourceUtil.get_id("pp_friends_friends_curr_friends"))), frnds.getTotal());

		friendAdapter.clear(); 
		for(Friend frnd: frnds.getList()) {
			// PPFriendItem2 is used so each row's bottom line names the friend's recent game.
			friendAdapter.add(new PPFriendItem2(frnd, loadingIcon, defaultIcon));
		}
		friendAdapter.setPagingParam(frnds.nextPageParam());
		friendAdapter.setOnMoreListener(new OnMoreListener() {
			
			@Override
			public void onMore(PagingParam nextPagingParam) {
				// Later friend pages come from listFriends with the stored param and are appended
				// after the existing rows.
				PPCore.getInstance().listFriends(friendAdapter.new MoreApiCallback<Friend>() {
					@Override
					public void addItem(List<Friend> list) {
						for(Friend frnd: list) {
							friendAdapter.add(new PPFriendItem2(frnd, loadingIcon, defaultIcon));
						}
					}
				}, nextPagingParam);
				
			}
		});
		friendAdapter.notifyDataSetChanged();
	}

	private void setRecommFriends() {
		recommAdapter.clear();
		for(BasicMember recomm: recomms.getList()) {
			recommAdapter.add(recomm);
		}
		// Recommendations page the same way, but later pages come from getRecommFriendList.
		recommAdapter.setPagingParam(recomms.nextPageParam());
		recommAdapter.setOnMoreListener(new OnMoreListener() {
			@Override
			public void onMore(PagingParam nextPagingParam) {
				PPCore.getInstance().getRecommFriendList(recommAdapter.new MoreApiCallback<BasicMember>() {
					@Override
					public void addItem(List<BasicMember> list) {
						for(BasicMember recomm: list) {
							recommAdapter.add(recomm);
						}
					}
				}, "@all", nextPagingParam);
			}
		});
		recommAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag on return lets a friend row open PPFriendInfo again.
		isOpeningFriends.set(false);
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the find-friend id builds a dialog; any other id returns null.
		return (id == DIAG_FIND_FRIEND)? UIHelper.findFriend(this, snsLoginAdapter) : null;
	}
	
	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_friends")));
		loadingIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_small"), getResources());
		defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_small"), getResources());
		
		findViewById(ResourceUtil.get_id("pp_findfriend")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIAG_FIND_FRIEND);
			}
		});
		
		/// 추천 친구
		recommAdapter = new PPFriendRequestAdapter(getApplicationContext()){
			@Override
			public void onBtnSuccess(PPFriendRequestItem item) {
				// The count is lowered before the base handling runs, so anything that handling
				// triggers already sees the new value. Example: a header showing 25 shows 24 after
				// one successful button.
				--recommFrndsTotal;
				super.onBtnSuccess(item);
			}
		};
		recommLv = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_recommendedfriendlist"));
		recommLv.setAdapter(recommAdapter);
		recommAdapter.setListViewHeightAutoChange(recommLv);

		recommAdapter.addEmptyGoneView(findViewById(ResourceUtil.get_id("pp_friends_friends_recommended_friends")));
		recommAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The text is built from recommFrndsTotal, not from the adapter's row count. So
				// with 25 recommended and 10 rows loaded, the header still reports 25.
				String strQuanText = getApplicationContext().getResources().getQuantityString(
									ResourceUtil.get_plurals("pp_recommended_friends"), Utility.getPPQuantity(recommFrndsTotal));
				((TextView)findViewById(ResourceUtil.get_id("pp_friends_friends_recommended_friends"))).setText(strQuanText);
				Utility.applyFormatArg(((TextView)findViewById(ResourceUtil.get_id("pp_friends_friends_recommended_friends"))), recommFrndsTotal);
			}});
		
		///  친구 목록
		frndsLv = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_friendlist"));
		// After the base content is bound, pp_friend_image is set to the offline drawable on every
		// row.
		friendAdapter = new PPCommonAdapter<PPCommonBaseItem>(getApplicationContext(), ResourceUtil.get_layout("pp_row_friend_common")) {

			@Override
			protected void setItemContent(int position, View view, PPCommonBaseItem item) {
				super.setItemContent(position, view, item);
				
				ImageView friendImageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_friend_image"));
				friendImageView.setImageResource(ResourceUtil.get_drawable("pp_list_row_friend_offline"));
			}
		};
		frndsLv.setAdapter(friendAdapter);
		friendAdapter.setListViewHeightAutoChange(frndsLv);
		frndsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getAndSet returns the old value, so only the tap that finds the flag false
				// starts the activity; the flag stays true until onResume.
				if(!isOpeningFriends.getAndSet(true)) {
					// The cast to PPFriendItem covers the PPFriendItem2 rows that fill this
					// adapter.
					PPFriendItem item = (PPFriendItem) frndsLv.getAdapter().getItem(position);
					
					Intent intent = new Intent(getApplicationContext(), PPFriendInfo.class);
					intent.putExtra("MEMBER_NAME", item.getFrnd().getNickname());
					intent.putExtra("MEMBER_ID", item.getFrnd().getMemberId());
					intent.putExtra("IS_FRIEND", true);
					startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
				}
			}
			
		});
		friendAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// The friend-count header is hidden while the friend list has no rows.
				boolean isEmpty = friendAdapter.isEmpty();
				((TextView)findViewById(ResourceUtil.get_id("pp_friends_friends_curr_friends"))).setVisibility(isEmpty? View.GONE : View.VISIBLE);
			}
		});
		
		reloadData(); 
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_friends_friends");
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		setResult(RESULT_OK);
	}
	
	class PPFriendItem2 extends PPFriendItem {

		public PPFriendItem2(Friend frnd, BitmapDrawable loadingIcon,
				BitmapDrawable defaultIcon) {
			super(frnd, loadingIcon, defaultIcon);
		}

		@Override
		public CharSequence getBottomString(Context ctx) {
			// lastAccessStr and frnd come from PPFriendItem; with no last-access text the row has
			// no bottom line, otherwise pp_lastplayed_with_game is formatted with the recent app
			// title and that text.
			return (lastAccessStr != null)? 
				ctx.getString(ResourceUtil.get_string("pp_lastplayed_with_game"), 
						frnd.getRecentAppTitle(), lastAccessStr)
						: null;
		}
	}
}
