/*
 * Lists the friends the user has message threads with, and opens a PPMessageList for the one
 * tapped. init builds the list and its adapter in setWidget, then reloadData fetches the first
 * page from PPCore and fills the adapter. The OnMoreListener registered on each success requests
 * later pages and appends them. A data set observer shows or hides the empty view whenever the
 * adapter reports a change.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.YN;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPFriendItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

import java.util.List;

public class PPMessageMain extends PPTitleActivity {

	/**
	 * Wraps each Friend in a PPFriendItem together with the shared loading and default icons.
	 */
	PPCommonBaseAdapter<PPFriendItem> frndsAdapter;
	/**
	 * Latest first-page result, the source of the paging param for the next page.
	 */
	PagingList<Friend> frnds;
	RoundedRectListView frndsList;
	BitmapDrawable loadingIcon;
	BitmapDrawable defaultIcon;

	@Override
	protected void reloadData() {
		showLoadingSplash();

		PPCore.getInstance().listMsgFrnds(new ApiCallbackAdapter<PagingList<Friend>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<Friend> result) {
				// Cleared first so that a reload replaces the rows instead of adding duplicates.
				frndsAdapter.clear();
				frnds = result;
				for (Friend frnd : frnds.getList()) {
					frndsAdapter.add(new PPFriendItem(frnd, loadingIcon, defaultIcon));
				}

				// The next page's param is stored on the adapter; onMore receives the param to
				// request.
				frndsAdapter.setPagingParam(frnds.nextPageParam());
				frndsAdapter.setOnMoreListener(new OnMoreListener() {

					@Override
					public void onMore(PagingParam nextPagingParam) {
						// MoreApiCallback is an inner class of this adapter instance; addItem
						// appends each friend of the page that arrives.
						PPCore.getInstance().listMsgFrnds(frndsAdapter.new MoreApiCallback<Friend>() {

							@Override
							public void addItem(List<Friend> list) {
								for (Friend frnd : list) {
									frndsAdapter.add(new PPFriendItem(frnd, loadingIcon, defaultIcon));
								}
							}
						}, nextPagingParam);
					}
				});

				// Notifying also fires the observer below, which toggles the empty view.
				frndsAdapter.notifyDataSetChanged();

				stopLoadingSplash();
			}
		}, new PagingParam(0L));
	}

	private void setWidget() {
		setTitle(getString(ResourceUtil.get_string("pp_message")));
		frndsList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_message_friends"));
		// Adapter whose rows cache their child views in a Tag.
		frndsAdapter = new PPCommonBaseAdapter<PPFriendItem>(getApplicationContext(), ResourceUtil.get_layout("pp_row_message_friendlist")) {
			class Tag {
				final ImageView friendImageView;
				final ImageView imageView;
				final TextView textViewTop;
				final TextView textViewBottom;
				final ImageView newImg;

				Tag(View view) {
					friendImageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_friend_image"));
					imageView = (ImageView) view.findViewById(ResourceUtil.get_id("pp_image"));
					textViewTop = (TextView) view.findViewById(ResourceUtil.get_id("pp_name"));
					textViewBottom = (TextView) view.findViewById(ResourceUtil.get_id("pp_lastplayed"));
					newImg = (ImageView) view.findViewById(ResourceUtil.get_id("pp_message_new"));
				}
			}

			@Override
			protected void setItemContent(int position, View view, PPFriendItem item) {
				// The Tag is created the first time a view is bound and stored on it, so later
				// binds of a recycled view skip the lookups.
				Tag tag = (Tag) view.getTag();
				if (tag == null) {
					tag = new Tag(view);
					view.setTag(tag);
				}
				// The status image is always set to the offline drawable.
				tag.friendImageView.setImageResource(ResourceUtil.get_drawable("pp_list_row_friend_offline"));

				final ImageView iv = tag.imageView;
				PPImage icon = item.getIcon();
				// Whatever getIcon returns is shown now; when the image arrives, the callback
				// swaps it in and invalidates the list so the row redraws.
				iv.setBackgroundDrawable(icon.getIcon(new PPImageCallback() {

					@Override
					public void onImageLoaded(BitmapDrawable content) {
						iv.setBackgroundDrawable(content);
						notifyDataSetInvalidated();
					}
				}));
				tag.textViewTop.setText(item.getTopString());
				// The bottom line is filled from the last message date, turned into text by
				// getLastPlayedTxt, and the title of the recent app.
				Utility.applyFormatArg(tag.textViewBottom, Utility.getLastPlayedTxt(item.getFrnd().getLastMsgDt()), item.getFrnd().getRecentAppTitle());
				if (item.getFrnd().getNewMsgYn() == YN.Y) {
					// 새 메시지 표시
					tag.newImg.setVisibility(View.VISIBLE);
				} else {
					tag.newImg.setVisibility(View.GONE);
				}
			}
		};

		frndsList.setAdapter(frndsAdapter);
		frndsAdapter.setListViewHeightAutoChange(frndsList);
		frndsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		frndsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the new flag on the local item before opening the thread, so the badge is
				// gone when the list is shown again.
				frndsAdapter.getItem(position).getFrnd().setNewMsgYn(YN.N);
				frndsAdapter.notifyDataSetInvalidated();

				Intent intent = new Intent(getApplicationContext(), PPMessageList.class);
				// These extras are read by PPMessageList.onCreate as the friend's id and display
				// name.
				intent.putExtra("MEMBER_ID", frndsAdapter.getItem(position).getFrnd().getMemberId());
				intent.putExtra("MEMBER_NAME", frndsAdapter.getItem(position).getFrnd().getNickname());
				startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
			}
		});

		frndsAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				if (frndsAdapter.isEmpty()) {
					findViewById(ResourceUtil.get_id("pp_empty")).setVisibility(View.VISIBLE);
				} else {
					findViewById(ResourceUtil.get_id("pp_empty")).setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	void init() {
		setWidget();

		reloadData();

		loadingIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_small"), this.getResources());
		defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_user_icon_small"), this.getResources());
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_message_main");
	}

	/**
	 * Sets RESULT_OK as this activity's result for the caller.
	 */
	protected void onDestroy() {
		super.onDestroy();

		this.setResult(RESULT_OK);
	}
}
