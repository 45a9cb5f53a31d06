/*
 * Shows a confirmation screen for merging member accounts, listing the apps returned by
 * LoginControllerDataStore.getMergedApps(), and on confirm logs in again with the credentials
 * passed in the starting intent. onCreate reads every extra first, then setWidget looks up the
 * views, attaches the button handlers and calls setAppList to fill the list. A null SNS code
 * selects email and password login; otherwise the SNS token pair is used. Cancel, and the back key
 * in the Merge flow only, finish with RESULT_CANCELED.
 */
package com.brareno.ui.dialog.login;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.ArrayList;

public class PPMemberMergeConfirm extends PPDialog {
    
    /**
     * Read-only list of the apps to be merged, filled once by setAppList.
     */
    RoundedRectListView appList;

	String email;
	/**
	 * Holds the "ETC" extra, which is passed as the password argument to PPCore.login.
	 */
	String passwd;
	String nickName;

	Button confirmBtn;
	Button cancelBtn;

	/**
	 * When null, confirm uses email and password login; any other value routes confirm to
	 * externLogin with the two token fields below.
	 */
	String snsCd;
	String snsToken;
	String snsTokenSecret;

	PPCommonAdapter<PPGameItem> gameAdapter;
	/**
	 * Only used by onBackPressed, to decide whether the back key cancels.
	 */
	MembershipProcessController.LoginFlow flow;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		// The extras are read before setWidget runs, because the header text and both click
		// handlers use these fields.
		email = getIntent().getStringExtra("EMAIL");
		passwd = getIntent().getStringExtra("ETC");
		nickName = getIntent().getStringExtra("MEMBER_NAME");
		snsCd = getIntent().getStringExtra("SNS");
		snsToken = getIntent().getStringExtra("SNS_LOGIN_TOKEN");
		snsTokenSecret = getIntent().getStringExtra("SNS_LOGIN_TOKEN_SECRET");
		flow = (MembershipProcessController.LoginFlow) getIntent().getSerializableExtra("FLOW");

		setWidget();
	}
	
	private void setWidget(){
	    appList = (RoundedRectListView)findViewById(ResourceUtil.get_id("pp_member_merge_confirm_apps"));
        confirmBtn = (Button)findViewById(ResourceUtil.get_id("pp_diag_btn_confirm"));
        // The header text view below is given nickName, not the email value.
        cancelBtn = (Button)findViewById(ResourceUtil.get_id("pp_diag_btn_cancel"));
        ((TextView)findViewById(ResourceUtil.get_id("pp_member_merge_confirm_email"))).setText(nickName);
        
        cancelBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
            }
        });

        confirmBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: a dialog started with no "SNS" extra leaves snsCd null and takes this
                // branch; any SNS code takes externLogin instead. In both branches, showLoading
                // receives the request object that login or externLogin returns.
                if (snsCd == null) {
                    showLoading(
                            PPCore.getInstance().login(
                                    new DialogUtil.DialogLoginCallback(PPMemberMergeConfirm.this) {

                                        @Override
                                        public void onError(Throwable e) {
                                            // The loading indicator is stopped before the error
                                            // dialog opens, so it does not stay over the error.
                                            stopLoading();
                                            showErrorDiaglog(e);
                                        }
                                    }, email, passwd,
                                    true,
                                    UIHelper.getSDKVersion())
                            );
                } else {
                	showLoading(
                			PPCore.getInstance().externLogin(new DialogUtil.DialogLoginCallbackExtern(PPMemberMergeConfirm.this) {

                        @Override
                        public void onError(Throwable e) {
                            stopLoading();
                            showErrorDiaglog(e);
                        }
                    }, snsCd, snsToken, snsTokenSecret, true)
                            );
                }
            }
        });

        // Runs after the buttons are wired, so both buttons respond even when the merged app list
        // is empty.
        setAppList();

		View contentV = findViewById(ResourceUtil.get_id("pp_diag_content"));
		// Only the top padding is cleared; left, right and bottom keep their layout values.
		contentV.setPadding(contentV.getPaddingLeft(), 0, contentV.getPaddingRight(), contentV.getPaddingBottom());

		// btnLayout is inherited from PPDialog; horizontal orientation places cancel and confirm
		// side by side.
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
	}

	//PPDialog
	@Override
	protected int getContentId() {
		return ResourceUtil.get_layout("pp_diag_member_merge_confirm");
	}

    // PPDialog
    @Override
    protected int getButtonId() {
        return ResourceUtil.get_layout("pp_diag_member_merge_confirm_btn");
    }

    // PPDialog
	@Override
	protected String getDiagTitle() {
		return getString(ResourceUtil.get_string("pp_member_merge_confirm_title"));
	}
	
	/**
	 * Shared by the cancel button and by the back key in the Merge flow.
	 */
	protected void onCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	private void setAppList() {

        // Anonymous subclass that only turns off the row arrow, because the rows cannot be
        // clicked.
        gameAdapter = new PPGameAdapter(getApplicationContext()) {

            @Override
            protected boolean showArrow() {
                return false;
            }
        };
        // The list's height is handed to the adapter, so it follows the number of items added
        // below.
        gameAdapter.setListViewHeightAutoChange(appList);
        appList.setAdapter(gameAdapter);
        // No choice mode, clicks or focus: the list is display-only.
        appList.setChoiceMode( ListView.CHOICE_MODE_NONE);
        appList.setClickable(false);
        appList.setFocusable(false);
        
        // A null result leaves the adapter empty, but notifyDataSetChanged still runs.
        ArrayList<App> apps = LoginControllerDataStore.getMergedApps();
        // Every item gets the same default icon and the same pixel size from the
        // pp_img_profile_small dimension.
        BitmapDrawable defaultIcon = Utility.getBitmapDrawable(ResourceUtil.get_drawable("pp_loading_icon_game"), getResources());
        if (apps != null) {
            for(App app : apps)
                gameAdapter.add(new PPGameItem(app, defaultIcon, getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_small"))));
        }

        gameAdapter.notifyDataSetChanged();
    }
	
	@Override
	public void onBackPressed() {

	    // In any flow other than Merge, the back key does nothing, so the user has to press a
	    // button.
	    if (flow == MembershipProcessController.LoginFlow.Merge)
	    	onCancel();
	}

}
