/*
 * Shows the achievement list for one app, chosen by the APP_ID extra, plus a summary of counts and
 * points when a member is logged in. init sets up the list, its adapter and three shared icon
 * drawables, and shows a compare button only to anonymous members. It then calls reloadData. For
 * logged-in members, reloadData sends one composite request for both the summary and the list;
 * otherwise it fetches only the list. setAchvs refills the adapter and switches between the list
 * and an empty-state view. After a successful anonymous merge, onActivityResult refreshes the
 * title and runs init again.
 */
package com.brareno.ui.activity;

import static com.brareno.ui.internal.ResourceUtil.get_color;
import static com.brareno.ui.internal.ResourceUtil.get_drawable;
import static com.brareno.ui.internal.ResourceUtil.get_id;
import static com.brareno.ui.internal.ResourceUtil.get_layout;
import static com.brareno.ui.internal.ResourceUtil.get_string;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.MemberAchvSummary;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPAchievementInfoNoHeader;
import com.brareno.ui.widget.image.PPAchvImage;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

import java.util.List;
import java.util.Map;

public class PPAchievementMain extends PPWhiteLabelSupportingActivity {
	
	AchievementAdapter adapter;
	ListView listView;

	/**
	 * These three drawables are shared by every row's PPAchvImage as its loading, default and
	 * locked images.
	 */
	BitmapDrawable loading;
	BitmapDrawable defaultImg;
	BitmapDrawable locked;
	
	/**
	 * This is read from the launch extras on each init and passed to every request.
	 */
	long appId;
	
	@Override
	int getContentId() {
		return get_layout("pp_achievement_main");
	}

	@Override
	void init()
	{
		this.setTitle(getString(get_string("pp_tab_game_achievement")));
		
    	Bundle extras = getIntent().getExtras();
    	// The intent must carry extras, or getExtras returns null and this throws. A missing
    	// APP_ID key reads as 0.
    	appId = extras.getLong("APP_ID");
    	
    	listView = (ListView)findViewById(get_id("pp_achvs"));
    	
        adapter = new AchievementAdapter(this, get_layout("pp_row_achievement"));
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // With automatic notification off, the adds in setAchvs do not redraw one by one. setAchvs
        // calls notifyDataSetChanged once after the whole batch.
        adapter.setNotifyOnChange(false);
        
        // The list is disabled, so its rows only display data and do not react to touches.
        listView.setEnabled(false);
        
        locked = Utility.getBitmapDrawable(get_drawable("pp_locked_achivement_icon"), getResources());
	    defaultImg = Utility.getBitmapDrawable(get_drawable("pp_ic_achievement_list"), getResources());
	    loading = Utility.getBitmapDrawable(get_drawable("pp_loading_icon_game"), getResources());
        
	    Button btnCompareFriend = (Button)findViewById(get_id("pp_anony_compare_frnd"));
        // Only a logged-in member whose anonymous flag is Y sees the compare button. Everyone else
        // has it removed from the layout.
        if ( isAnonyUser() ) {
        	btnCompareFriend.setVisibility(View.VISIBLE);
        	btnCompareFriend.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// request code of the anonymous merge screen
    				UIHelper.openAnonymousMerge(PPAchievementMain.this, UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE, null, PPCore.getInstance().getLoginMember().getNickname());    				
    			}
    		});
        } else {
        	btnCompareFriend.setVisibility(View.GONE);
        }
        
        reloadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for the merge request is handled here. Every other result goes
		// to the superclass.
		if( requestCode == UIHelper.REQ_CODE_ANONY_MERGE_ACHV_COMPARE && resultCode == Activity.RESULT_OK)
		{			
			TextView topTitle = (TextView)findViewById(get_id("pp_top_status_text"));
			if( topTitle != null ) {
				// Any exception from getUserName is swallowed, so the title keeps its old text.
				try { topTitle.setText(UIHelper.getUserName(getApplicationContext())); } catch( Exception e ) {}
			}
			
			// Running init again rebuilds the adapter, checks isAnonyUser again so the button can
			// hide after a merge, and reloads the data.
			init();
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void reloadData() {	
		 // The splash is shown before either branch, and each success path stops it once the list
		 // is set.
		 showLoadingSplash();
		 if (PPCore.getInstance().isLoggedIn()) {
 
			 // The two items are keyed "achv_sum" and "achv_list". onSuccess reads its results by
			 // these same keys, so they must stay in step.
			 CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);
			 compReq.addReqItem(
					 new CompositeReqItem("achv_sum"
							 , RequestFactory.MEMBER_APP_INFO
							 , Util.newMap("app_id", appId, "member_id", "@self")
							 ));
			 compReq.addReqItem(
					 new CompositeReqItem("achv_list"
							 , RequestFactory.APP_ACHV_LIST_LOGIN
							 , Util.newMap("app_id", appId)
							 ));
			 
			 PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

				@Override
				public void onError(Throwable throwable) {
					gotoError(throwable);
				}

				@Override
				public void onSuccess(Map<String, CompositeRespItem> result) {
					PPAchievementInfoNoHeader achievementInfoLayout = (PPAchievementInfoNoHeader)findViewById(get_id("ac_info"));
					achievementInfoLayout.setVisibility(View.VISIBLE);
					
					MemberAppInfo myInfo = (MemberAppInfo)result.get("achv_sum").getResultObject();
					MemberAchvSummary achvSumm = myInfo.getAchvSummary();
					// With no summary, the info layout that was just shown is hidden again.
					if (achvSumm != null) {
			    		achievementInfoLayout.setCount(achvSumm.getTotalCount(), achvSumm.getAchievedCount());
			    		achievementInfoLayout.setPoint(achvSumm.getTotalPoint(), achvSumm.getEarnedPoint());
			    	} else {
			    		achievementInfoLayout.setVisibility(View.GONE);
			    	}
					
					// The result object is cast without a check, so the list item must produce a
					// List of Achievement.
					setAchvs((List<Achievement>) result.get("achv_list").getResultObject());
					stopLoadingSplash();
				}
			}, compReq, null);
		 }
		 else {
			 PPCore.getInstance().getAchievements(new ApiCallbackAdapter<List<Achievement>>() {
		
					@Override
					public void onError(Throwable throwable) {
						stopLoadingSplash();
						gotoError(throwable);
					}
		
					@Override
					public void onSuccess(List<Achievement> result) {
						setAchvs(result);
						stopLoadingSplash();
					}
				}, appId);
		 }
	}
	
    /**
     * The result must not be null. The adapter is cleared first, so repeat loads replace the rows
     * instead of adding to them.
     */
    private void setAchvs(List<Achievement> result) {
    	adapter.clear();
    	
    	for(Achievement achv : result){
    		adapter.add(new AchvItem(achv));
    	}
    	adapter.notifyDataSetChanged();
    	
    	// An empty result hides the list and shows the pp_achv_none view. Otherwise the list is
    	// shown and its height is set from its children.
    	if(adapter.isEmpty()) {
			listView.setVisibility(View.GONE);
			findViewById(get_id("pp_achv_none")).setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			findViewById(get_id("pp_achv_none")).setVisibility(View.GONE);
			Utility.setListViewHeightBasedOnChildren(listView, true);
		}
    }

    // Achievement List Adapter
    private class AchievementAdapter extends ArrayAdapter<AchvItem> {
    	
    	public AchievementAdapter(Context context, int layout) {
			super(context, layout);
		}
    	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their Tag, so the child views are looked up only once, when the
			// row is inflated.
			View v = convertView;
			Tag tag;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getApplicationContext());
				v = vi.inflate(get_layout("pp_row_achievement"), parent, false);
				tag = new Tag(v);
				v.setTag(tag);
			} else {
				tag = (Tag) v.getTag();
			}
			
			AchvItem achv = getItem(position);

			// A null item leaves a recycled row showing its previous content.
			if (achv != null) {
				tag.title.setText(achv.achv.getTitle());
				tag.desc.setText(achv.achv.getDesc());
				tag.point.setText(getString(get_string("pp_achv_point_with_format"), achv.achv.getPoint()));
				// The icon may arrive after the row is drawn. The callback notifies a data set
				// change so rows redraw with the loaded image.
				tag.iconView.setBackgroundDrawable(achv.icon.getIcon(new PPImageCallback() {
					
					@Override
					public void onImageLoaded(BitmapDrawable d) {
						notifyDataSetChanged();
					}
				}));
				// A DONE achievement shows the check mark and default point color. Every other
				// status hides the check and uses grey.
				if(achv.achv.getStatus() == Achievement.Status.DONE){
					tag.doneCheck.setVisibility(View.VISIBLE);
					tag.point.setTextColor( getResources().getColor(get_color("pp_text_default")) );
				}else{
					tag.doneCheck.setVisibility(View.GONE);
					tag.point.setTextColor( getResources().getColor(get_color("pp_text_row_grey")) );
				}
			}
			// The icon's pressed state follows the row's, so the icon's background drawable can
			// show a pressed look.
			tag.iconView.setPressed(v.isPressed());

			return v;
		}
	}
    
    /**
     * Pairs an achievement with its own PPAchvImage, built from the activity's three shared
     * drawables.
     */
    class AchvItem {
    	Achievement achv;
    	PPImage icon;
    	boolean isSelected;
    	
	    AchvItem(Achievement achv) {
	        this.achv = achv;
	        icon = new PPAchvImage(loading, defaultImg, locked, achv);
	    }
	}
    
	/**
	 * Holds the child views of one row so that getView can fill a recycled row without searching
	 * again.
	 */
	class Tag {
		final ImageView iconView;
		final TextView title;
		final TextView desc;
		final TextView point;
		final ImageView doneCheck;
		
		Tag(View view) {
			iconView = (ImageView)view.findViewById(get_id("pp_icon"));
			title = (TextView)view.findViewById(get_id("pp_name"));
			desc = (TextView)view.findViewById(get_id("pp_description"));
			point = (TextView)view.findViewById(get_id("pp_points"));
			doneCheck = (ImageView)view.findViewById(get_id("pp_achv_check"));
		}
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.ACHIEVEMENT;
	}
	
	@Override
	boolean isTopOfWhiteLabeling() {
		return true;
	}
	
	private boolean isAnonyUser() {
		// The login check comes first, so getLoginMember is called only when a member is logged
		// in.
		return PPCore.getInstance().isLoggedIn() && PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y;
	}
}
