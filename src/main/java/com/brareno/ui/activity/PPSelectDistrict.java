/*
 * First step of region selection. It shows three lists: a single current-position row with serial
 * -100, a single global row with serial 0, and the district list fetched by PPCore.listDistrict.
 * Choosing either fixed row, or a district with serial 9999, returns that item at once under the
 * county extra. Any other district opens PPSelectCounty, and a RESULT_OK county from that screen
 * is passed straight back to this screen's caller. Each list gets its own DistrictAdapter holding
 * the previously selected county serial, so that row shows a check mark.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

/**
 * 시/도 리스트&필터 링 View
 *
 */
public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {
	RoundedRectListView districtLv;
	DistrictAdapter adapter;
	int previousSelectedCountySrl;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_select_district");
	}

	@Override
	void init() {
		districtLv = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_list"));
		PPTitle title = (PPTitle) findViewById(ResourceUtil.get_id("pp_title"));
		title.setText(getString(ResourceUtil.get_string("pp_tab_game_area")));

		// The two fixed rows sit in their own one-item lists, apart from the fetched districts.
		RoundedRectListView listCurr = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_curr"));
		RoundedRectListView listGlobal = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_global"));
		// This value, read from the launching intent, marks the previous choice in every list and
		// is passed on to the county screen.
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");

		District currPosition = new District();
		currPosition.setDistrictName(getString(
				ResourceUtil.get_string("pp_district_current_position_f"), Utility.getAreaNameTxt(getResources())));
		// The serials -100 and 0 are what identify these two built-in rows in the returned
		// District; their names are only display text.
		currPosition.setDistrictSrl(-100);

		District global = new District();
		global.setDistrictSrl(0);
		global.setDistrictName(getString(ResourceUtil.get_string("pp_district_global")));
		setListView(listCurr, Util.newList(currPosition));
		setListView(listGlobal, Util.newList(global));

		// One listener serves both fixed lists because it reads the item from whichever list was
		// tapped.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finishSelect((District) ((Adapter) parent.getAdapter()).getItem(position));
			}
		};

		listCurr.setOnItemClickListener(listener);
		listGlobal.setOnItemClickListener(listener);
		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				District item = (District) ((Adapter) parent.getAdapter()).getItem(position);
				// A district with serial 9999 is returned directly, like the fixed rows, with no
				// county step.
				if (item.getDistrictSrl() == 9999) { // SpecialDistrict
					finishSelect(item);
				} else {
					openSelectCountyActivity(item);
				}
			}
		});
		reloadData();
	}

	/**
	 * Each call builds a new adapter, so a reload replaces the list's contents instead of adding
	 * to them.
	 */
	private void setListView(ListView lv, List<District> items) {
		DistrictAdapter adapter = new DistrictAdapter(getApplicationContext(), previousSelectedCountySrl, false);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);
		for (District item : items) {
			adapter.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		// Only the main list is fetched again; the two fixed rows set in init stay unchanged.
		PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<District> result) {
				setListView(districtLv, result);
				stopLoadingSplash();
			}
		});
	}

	private void openSelectCountyActivity(District item) {
		Intent intent = new Intent(this, PPSelectCounty.class);
		intent.putExtra("county", item);
		intent.putExtra("county_srl", previousSelectedCountySrl);
		// The white-label flag is passed on so the county screen's close button takes the same
		// exit path as this one.
		intent.putExtra("WHITELABEL", isWhiteLabel);
		startActivityForResult(intent, UIHelper.REQ_CODE_GET_DISTRICT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super handles RESULT_CODE_FINISH first and finishes this screen as well, which is the
		// code a white-label close on the county screen returns.
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled county screen leaves this screen open so the user can choose again.
		if (resultCode == RESULT_OK && requestCode == UIHelper.REQ_CODE_GET_DISTRICT_CODE) {
			District dist = (District) data.getExtras().getParcelable("county");
			finishSelect(dist);
		}
	}

	/**
	 * Every selection path ends here, returning the District under the county key with RESULT_OK.
	 */
	private void finishSelect(District dist) {
		Intent i = new Intent();
		i.putExtra("county", dist);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	/**
	 * Row adapter shared with PPSelectCounty. isForCounty switches the row text to the county name
	 * and always hides the arrow.
	 */
	static class DistrictAdapter extends PPCommonBaseAdapter<District> {
		private int previousSelectCountySrl;
		private boolean isForCounty = false;

		public DistrictAdapter(Context context, int previousSelectCountySrl,
							   boolean isForCounty) {
			super(context, ResourceUtil.get_layout("pp_row_district"));
			this.previousSelectCountySrl = previousSelectCountySrl;
			this.isForCounty = isForCounty;
		}

		@Override
		protected void setItemContent(int position, View v, District t) {
			// Row views are recycled, so the looked-up child views are cached in a Tag the first
			// time each row is bound.
			Tag tag = (Tag) v.getTag();
			if (tag == null) {
				tag = new Tag(v);
				v.setTag(tag);
			}
			tag.nameTv.setText(isForCounty ? t.getCountyName() : t
					.getDistrictName());

			// The arrow image and its visibility are reset on every bind, because a recycled row
			// may still show the check from another item.
			tag.arrowImg.setImageDrawable(tag.defaultArrow);
			if (t.isSpecialDistrict() || isForCounty) {
				tag.arrowImg.setVisibility(View.GONE);
			} else {
				tag.arrowImg.setVisibility(View.VISIBLE);
			}

			// This overrides the arrow rules above: a row whose county serial equals the previous
			// selection always shows the check icon. For example, with a previous serial of 5, a
			// row with county serial 5 shows the check even in county mode.
			if (t.getCountySrl() == previousSelectCountySrl) {
				tag.arrowImg.setVisibility(View.VISIBLE);
				tag.arrowImg.setImageDrawable(getContext().getResources()
						.getDrawable(ResourceUtil.get_drawable("pp_ic_ok_check")));
			}
		}

		class Tag {
			final TextView nameTv;
			final ImageView arrowImg;
			final Drawable defaultArrow;

			Tag(View view) {
				arrowImg = (ImageView) view.findViewById(ResourceUtil.get_id("pp_district_expand"));
				// The layout's original arrow drawable is kept so it can be restored after the
				// check icon has been set.
				defaultArrow = arrowImg.getDrawable();
				nameTv = (TextView) view.findViewById(ResourceUtil.get_id("pp_district_name"));
			}

		}

	}
}
