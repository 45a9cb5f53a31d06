/*
 * Shows the finish screen after signup or merge, and offers a find-friend step outside the Merge
 * flow. A non-null result from LoginControllerDataStore.getMergedApps() switches the screen to
 * merge mode: a pluralised count line, the logged-in member's email and a read-only list of the
 * merged apps. Otherwise only the padding and the bottom background are adjusted. The complete
 * button finishes with RESULT_OK, and the find-friend path can finish with result code 18 through
 * snsLoginCb, which both the managed dialog and onActivityResult use.
 */
package com.brareno.ui.dialog.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginAdapter;
import com.brareno.ui.internal.SnsLoginHelper;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeOk extends PPDialog {
	

	/**
	 * In merge mode text1 is hidden, text2 shows the pluralised app count and text3 shows the
	 * member's email.
	 */
	TextView text1, text2, text3;
	RoundedRectListView gameList;	
	PPCommonAdapter<PPGameItem> gameAdapter;

	MembershipProcessController.LoginFlow flow;

	protected void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
    	text1 = (TextView) findViewById(ResourceUtil.get_id("pp_merge_member_text"));
    	text2 = (TextView) findViewById(ResourceUtil.get_id("pp_merge_member_text2"));
    	text3 = (TextView) findViewById(ResourceUtil.get_id("pp_merge_member_text3"));
    	gameList = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_merge_member_games"));

		// Read before setListener, which hides the find-friend button when the flow is Merge.
		flow = (MembershipProcessController.LoginFlow) getIntent().getSerializableExtra("FLOW");

		setListener();
		
		View contentV = findViewById(ResourceUtil.get_id("pp_diag_content"));

		ArrayList<App> apps = LoginControllerDataStore.getMergedApps();
		
		// Merge mode depends only on the list being non-null; an empty list still counts, and it
		// picks the plural form for zero.
		boolean isMergeMember = (apps != null);

        if (isMergeMember) {

            // Assumes a member is logged in at this point; getLoginMember() is used without a null
            // check.
            String email = PPCore.getInstance().getLoginMember().getEmail();

            text1.setVisibility(View.GONE);
            // The plural form is picked from apps.size() through Utility.getPPQuantity, and
            // applyFormatArg then puts the same count into the text.
            String strQuanText = getApplicationContext().getResources().getQuantityString(ResourceUtil.get_plurals("pp_merge_member"), Utility.getPPQuantity(apps.size()));
            text2.setText(strQuanText);
            Utility.applyFormatArg(text2, apps.size());
            text2.setVisibility(View.VISIBLE);
            text3.setVisibility(View.VISIBLE);
            gameList.setVisibility(View.VISIBLE);
            
        	text3.setText(email);
        
			gameAdapter = new PPGameAdapter(getApplicationContext()) {

	            @Override
	            protected boolean showArrow() {
	                return false;
	            }
	        };
	        gameAdapter.setListViewHeightAutoChange(gameList);
	        gameList.setAdapter(gameAdapter);
	        gameList.setChoiceMode(ListView.CHOICE_MODE_NONE);
	        gameList.setClickable(false);
	        gameList.setFocusable(false);
			// Every merged app row shares this default icon and the pp_img_profile_small pixel
			// size.
			BitmapDrawable defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_game"), getResources());

	        for(App app : apps)
	        	gameAdapter.add(new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small"))));

	        // Called once after all items are added, so the list redraws a single time.
	        gameAdapter.notifyDataSetChanged();
        	
        	// Only the top padding of the content area is cleared in merge mode.
        	contentV.setPadding(contentV.getPaddingLeft(), 0, contentV.getPaddingRight(), contentV.getPaddingBottom());

		} else {

			// Setting a background resource can replace the view's padding with the drawable's
			// own, so the bottom padding is saved here and put back afterwards.
			int oldPaddingBtm = btnLayout.getPaddingBottom();
			btnLayout.setBackgroundResource(ResourceUtil.get_drawable("pp_diag_bottom_bg_3"));
			btnLayout.setPadding(btnLayout.getPaddingLeft(), btnLayout.getPaddingTop(), btnLayout.getPaddingRight(), oldPaddingBtm);
			// Without a list, both top and bottom padding of the content are cleared.
			contentV.setPadding(contentV.getPaddingLeft(), 0, contentV.getPaddingRight(), 0);
			
		}
	};

	/**
	 * Shared by the find-friend dialog and onActivityResult; moving to the find screen finishes
	 * this dialog with result code 18 instead of RESULT_OK.
	 */
	SnsLoginAdapter snsLoginCb =new SnsLoginAdapter(){
		@Override
		public void onMoveToFindScreen() {		
			// result code for moving to the find-friend screen
			setResult(18);
			finish();
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){

		// Results that SnsLoginHelper does not handle (when it returns false) go on to PPDialog's
		// own handling.
		if(!SnsLoginHelper.handleActivityResult(requestCode, resultCode, data, this, snsLoginCb)){
			super.onActivityResult(requestCode, resultCode, data);
		}	
	}
	
	
    /**
     * Id passed to showDialog by the find-friend button and matched in onCreateDialog.
     */
    private final int DIAG_FIND_FRIEND = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	// Any other id leaves dialog null, so only DIAG_FIND_FRIEND builds a dialog here.
    	switch (id) {
    	case DIAG_FIND_FRIEND:
    		dialog = UIHelper.findFriend(this, snsLoginCb);
    		break;
    	}
    	return dialog;
    }	
    


	private void setListener() {

		Button findFrndBtn = (Button)findViewById(ResourceUtil.get_id("pp_diag_signup_ok_find_frnd"));

        // In the Merge flow the button is hidden and gets no listener.
        if ( MembershipProcessController.LoginFlow.Merge == flow) {
        	findFrndBtn.setVisibility(View.GONE);
        } else {

        	findFrndBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	showDialog(DIAG_FIND_FRIEND);
	            }
	        });
        }
		
		// The complete button finishes with RESULT_OK in every flow.
		findViewById(ResourceUtil.get_id("pp_diag_signup_ok_complete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
            }
        });
	}

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_diag_member_merge_ok");
    }

    @Override
    protected int getButtonId() {
        return ResourceUtil.get_layout("pp_diag_signup_ok_btn");
    }

	@Override
	protected String getDiagTitle() {
		return getString(ResourceUtil.get_string("pp_signup_ok_title"));
	}

	/**
	 * Empty override: the back key is ignored, so the screen closes only through its buttons or
	 * the find-screen callback.
	 */
	@Override
	public void onBackPressed() {}

}
