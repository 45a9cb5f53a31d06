/*
 * Lists one level of an app's leaderboard menu tree. With no "BOARD" extra it shows the top level;
 * otherwise it shows the children of that menu, fetched through PPCore by the parent's menu id.
 * Tapping a leaf opens PPLeaderBoard. Tapping a branch starts another PPLeaderBoardList for that
 * node and passes the app id and white-label flag along, so each nested level is its own activity.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPLinkItem;
import com.brareno.ui.widget.RoundedRectListView;
import com.brareno.ui.widget.image.PPStaticImage;

import java.util.List;

public class PPLeaderBoardList extends PPWhiteLabelSupportingActivity {
	/**
	 * Null at the top of the tree; otherwise it is the menu whose children are listed.
	 */
	LeaderboardMenu parentLb = null;
	long appId;
	PPCommonAdapter<PPLinkItem> adapter;
	BitmapDrawable icon;

	RoundedRectListView lv = null;
	/**
	 * Becomes true when extras exist without the key, and stays false only when there are no
	 * extras or a caller passes false, as gotoChildLbList does.
	 */
	boolean topOfWhiteLabeling = false;

	void onLbClick(LeaderboardMenu lb) {
		if (lb.isLeaf())
			gotoLeaderboard(lb);
		else
			gotoChildLbList(lb);
	}

	@Override
	void init() {
		appId = getIntent().getLongExtra("APP_ID", 0);
		parentLb = (LeaderboardMenu) getIntent().getSerializableExtra("BOARD");

		// getIntent().getExtras() 값이 null인 경우를 위한 방어로직
		if (getIntent().getExtras() != null)
			topOfWhiteLabeling = getIntent().getExtras().getBoolean("WHITELABEL_TOP", true);

		// The top level uses the generic leaderboard title; nested levels show the parent menu's
		// name.
		if (parentLb == null) {
			setTitle(getString(ResourceUtil.get_string("pp_tab_game_leaderboard")));
		} else {
			setTitle(parentLb.getMenuName());
		}

		// Built once and shared as the icon of every row.
		icon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_ic_rangking_list"), getResources());

		adapter = new PPCommonAdapter<PPLinkItem>(getApplicationContext(),
				ResourceUtil.get_layout("pp_row_leaderboard_item")) {

			@Override
			protected void setItemContent(int pos, View row, PPLinkItem item) {
				super.setItemContent(pos, row, item);

				// The cast holds because getTagFromView attaches a LeaderboardTag to each new row.
				// The default badge shows only for default menus, and it is hidden when
				// Util.isTapSonic is true for the configured server and app id.
				LeaderboardTag tag = (LeaderboardTag) row.getTag();

				/* setting defaultLeaderboard */
				if (item.isDefault()
						&& !Util.isTapSonic(PPCore.getInstance().getConfig().targetServer,
								PPCore.getInstance().getConfig().appId))
					tag.imageViewDefault.setVisibility(View.VISIBLE);
				else
					tag.imageViewDefault.setVisibility(View.GONE);

			}

			@Override
			protected Tag getTagFromView(View row) {
				Tag tag = (Tag) row.getTag();
				// A tag is built once per row view and recycled rows keep it, so the arrow is
				// hidden only when the tag is created.
				if (tag == null) {
					tag = new LeaderboardTag(row);
					row.setTag(tag);
					if (!showArrow()) {
						View v = row.findViewById(ResourceUtil.get_id("pp_row_arrow"));
						if (v != null)
							v.setVisibility(View.GONE);
					}
				}
				return tag;
			}
		};

		lv = (RoundedRectListView) findViewById(ResourceUtil.get_id("boardlist"));
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Each item's value is the LeaderboardMenu that reloadData stored in it.
				LeaderboardMenu lb = (LeaderboardMenu) adapter.getItem(pos).getValue();
				onLbClick(lb);
			}
		});
		adapter.setListViewHeightAutoChange(lv);

		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// This only shows the empty view; nothing here hides it again.
				if (adapter.isEmpty()) {
					findViewById(ResourceUtil.get_id("pp_empty")).setVisibility(View.VISIBLE);
				}
			}
		});

		reloadData();
	}

	/**
	 * Passing WHITELABEL_TOP as false marks every nested list as not the top of the white-label
	 * flow.
	 */
	protected void gotoChildLbList(LeaderboardMenu lb) {
		Intent intent = new Intent(getApplicationContext(), PPLeaderBoardList.class);

		intent.putExtra("BOARD", lb);
		intent.putExtra("APP_ID", appId);
		intent.putExtra("WHITELABEL", isWhiteLabel);
		intent.putExtra("WHITELABEL_TOP", false);

		startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
	}

	private void gotoLeaderboard(LeaderboardMenu lb) {
		Intent intent = new Intent(getApplicationContext(), PPLeaderBoard.class);
		intent.putExtra("APP_ID", appId);
		intent.putExtra("BOARD", lb);
		intent.putExtra("WHITELABEL", isWhiteLabel);

		startActivityForResult(intent, UIHelper.REQ_CODE_NORM);
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_leader_board_main");
	}

	static class LeaderboardTag extends PPCommonAdapter.Tag {
		public final ImageView imageViewDefault;

		LeaderboardTag(View v) {
			super(v);
			imageViewDefault = (ImageView) v.findViewById(ResourceUtil.get_id("pp_image_default"));
		}
	}

	@Override
	protected void reloadData() {
		// The splash stays up until the success callback; errors go to gotoError instead.
		showLoadingSplash();
		// The last argument selects the level: null for the top, otherwise the parent's menu id as
		// a decimal string.
		PPCore.getInstance().getLeaderboards(new ApiCallbackAdapter<List<LeaderboardMenu>>() {
			@Override
			public void onSuccess(List<LeaderboardMenu> result) {
				// Items are appended to whatever the adapter already holds, in the order of the
				// result list.
				for (LeaderboardMenu lb : result)
					adapter.add(new PPLinkItem(new PPStaticImage(icon), lb.getMenuName(), lb, lb
							.isDefault()));

				adapter.notifyDataSetChanged();
				stopLoadingSplash();
			}

			@Override
			public void onError(Throwable th) {
				gotoError(th);
			}
		}, appId, parentLb == null ? null : Long.toString(parentLb.getMenuId()));
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return this.topOfWhiteLabeling;
	}
}
