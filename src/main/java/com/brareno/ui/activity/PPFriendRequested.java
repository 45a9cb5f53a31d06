/*
 * Shows incoming friend requests as a list in which every row has a deny button and an allow
 * button. init builds the two-button adapter, attaches it to the list view, registers an observer
 * that toggles the empty view, loads the row icons and only then calls reloadData. reloadData
 * fetches the first page from PPCore and refills the adapter, and each later page is appended
 * through the adapter's more listener. A button press marks its row as processing until a
 * ButtonCallbackAdapter either clears the flag on error or drops the row on success.
 */
package com.brareno.ui.activity;

import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.FriendRequest;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.OnRowItemBtnClickListener;
import com.brareno.ui.widget.PPCommon2ButtonAdapter;
import com.brareno.ui.widget.PPCommonButtonItem;
import com.brareno.ui.widget.PPFriendRequestItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPUrlImage;

import java.util.List;

public class PPFriendRequested extends PPTitleActivity {
	PPCommon2ButtonAdapter<PPCommonButtonItem> adapter = null;
	RoundedRectListView listView;
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;
	
	@Override
	protected void reloadData() {
		showLoadingSplash();
		
		// The first request passes PagingParam(0L); each later page uses the param returned with
		// the previous result.
		PPCore.getInstance().getFrndReqList(new ApiCallbackAdapter<PagingList<FriendRequest>>() {

			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<FriendRequest> result) {
				// Clearing first makes a reload replace the rows instead of adding a second copy
				// of the first page.
				adapter.clear();
				for(FriendRequest req: result.getList()) {
	    			adapter.add(new PPFriendRequestItem(new PPUrlImage(loadingIcon, defaultIcon, req.getProfileImgUrl()), req, null));
	    		}
				// The next-page param from this result is stored in the adapter and handed back to
				// onMore as nextPagingParam when more rows are requested.
				adapter.setPagingParam(result.nextPageParam());
				adapter.setOnMoreListener(new OnMoreListener() {
					
					@Override
					public void onMore(PagingParam nextPagingParam) {
						PPCore.getInstance().getFrndReqList(adapter.new MoreApiCallback<FriendRequest>() {

							@Override
							public void addItem(List<FriendRequest> list) {
								for(FriendRequest req: list) {
									adapter.add(new PPFriendRequestItem(new PPUrlImage(loadingIcon, defaultIcon, req.getProfileImgUrl()), req, null));
								}
								
							}
							
						}, nextPagingParam);
						
					}
				});
	    		// This also fires the observer registered in init, so an empty first page shows
	    		// the pp_empty view and a non-empty one hides it.
	    		adapter.notifyDataSetChanged();
	    		stopLoadingSplash();				
			}
		}, new PagingParam(0L));
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_request_friend")));
		
		adapter = new PPCommon2ButtonAdapter<PPCommonButtonItem>(
				getApplicationContext(), 
				getString(ResourceUtil.get_string("pp_deny")), getString(ResourceUtil.get_string("pp_allow")), 
				new OnRowItemBtnClickListener() {
					@Override
					public void onClick(View row, Object id) {
						// The id argument is the row's item itself, cast back to
						// PPFriendRequestItem; the first listener is for deny and the second for
						// allow, matching the order of the two labels.
						PPFriendRequestItem item = (PPFriendRequestItem)id;
						item.setProcessing(true);
						// The rows are redrawn in the processing state before the request goes
						// out; the callback clears the flag again.
						adapter.notifyDataSetInvalidated();
						PPCore.getInstance().denyFriendRequest(new ButtonCallbackAdapter(item), item.getMemberId());
					}
				}, new OnRowItemBtnClickListener() {
					@Override
					public void onClick(View row, Object id) {
						PPFriendRequestItem item = (PPFriendRequestItem)id;
						item.setProcessing(true);
						adapter.notifyDataSetInvalidated();
						PPCore.getInstance().acceptFriendRequest(new ButtonCallbackAdapter(item), item.getMemberId());
					}
				});
		
		listView = (RoundedRectListView) findViewById(ResourceUtil.get_id("friendlist"));
		listView.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(listView);
		
		// Both branches look the view up again on every change; it is visible exactly when the
		// adapter holds no rows.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if(adapter.isEmpty()){
					View emptyView = findViewById(ResourceUtil.get_id("pp_empty"));
					emptyView.setVisibility(View.VISIBLE);
				}
	            else {
	            	View emptyView = findViewById(ResourceUtil.get_id("pp_empty"));
	            	emptyView.setVisibility(View.GONE);
	            }
			}
		});
		
		// Both icons are loaded before reloadData so the row images built in its callbacks have a
		// loading and a fallback drawable.
		loadingIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_small"), getResources());
		defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_small"), getResources());
		reloadData();
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_friends_requested");
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		setResult(RESULT_OK);
	}
	
	/**
	 * One instance is made per press and keeps the pressed item, so replies for different rows
	 * never mix. The same class serves both deny and allow.
	 */
	class ButtonCallbackAdapter extends ApiCallbackAdapter<Boolean> {
		private final PPFriendRequestItem item;

		ButtonCallbackAdapter(PPFriendRequestItem item) {
			this.item = item;
		}

		@Override
		public void onError(Throwable e) {
			item.setProcessing(false);
			adapter.notifyDataSetInvalidated();
		}

		@Override
		public void onSuccess(Boolean result) {
			item.setProcessing(false);
			// The row is removed on any success, whatever the Boolean value is;
			// notifyDataSetChanged then re-runs the empty-view check.
			adapter.remove(item);
			adapter.notifyDataSetChanged();
		}
	}
}
