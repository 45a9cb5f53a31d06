/*
 * Second step of region selection. It receives a parent District under the county extra and loads
 * that district's sub-areas through PPCore.listCounty, keyed by the district serial. The row whose
 * serial matches county_srl is marked. Tapping a row writes the parent district name onto the
 * chosen item and returns it as RESULT_OK under the same county key. It reuses the district
 * screen's adapter in county mode, so rows show county names without expand arrows.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

/**
 * 시도에서 선택된 Row 에 포함된 구/군 선택 화면 View
 *
 */
public class PPSelectCounty extends PPWhiteLabelSupportingActivity {
	 RoundedRectListView lv;

	 District district;
	 PPSelectDistrict.DistrictAdapter adapter;
	 int previousSelectedCountySrl;

	String districtName = null;

	 @Override
	 int getContentId() {
	 	return ResourceUtil.get_layout("pp_select_county");
	 }

	 @Override
	void init() {
		 // Both extras are required; any exception thrown here is caught in
		 // PPTitleActivity.onCreate and passed to gotoError.
		 district = (District) getIntent().getExtras().getParcelable("county");
		previousSelectedCountySrl = getIntent().getExtras().getInt("county_srl");
		lv = (RoundedRectListView)findViewById(ResourceUtil.get_id("countylist"));
		adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(),previousSelectedCountySrl,true);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				District item = adapter.getItem(position);
				// The parent's name is written onto the tapped item itself, so the caller gets
				// both names in one object.
				item.setDistrictName(districtName);
				i.putExtra("county", item);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		districtName = district.getDistrictName();
		setTitle(districtName);
		reloadData();
	 }
	 
	 @Override
	 protected void reloadData() {
		 showLoadingSplash();
		 	PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {
				@Override
				public void onError(Throwable e) {
					// stopLoadingSplash is called only on success; errors go to gotoError instead.
					gotoError(e);
				}
				
				@Override
				public void onSuccess(List<District> result) {
					// The adapter is cleared first, so a repeated reloadData replaces the rows
					// instead of appending duplicates.
					adapter.clear();
					for(District item : result) {
						adapter.add(item);
					}
					adapter.notifyDataSetChanged();
					stopLoadingSplash();
				}
			}, district.getDistrictSrl());
	 }
	 
	 @Override
	 PPDelegate.UIType getWhiteLabelType() {
		  // This reports the same UI type as the district screen. Because isTopOfWhiteLabeling is
		  // false, Back closes only this screen and does not exit the white-label flow.
		  return PPDelegate.UIType.LEADERBOARD;
	 }
	 
	 @Override
	 boolean isTopOfWhiteLabeling() {
		  return false;
	 }
}
