/*
 * Shows the newly logged-in member's profile image, nickname and a feeling prompt in a
 * PPPlayerInfo widget, and lets the user change the image and the feeling before moving on.
 * Managed dialog ids 1 and 4 are built and prepared by the widget. Image picks come back through
 * onActivityResult and are uploaded for the widget. The next button just finishes with RESULT_OK,
 * and the back key is ignored.
 */
package com.brareno.ui.dialog.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.core.internal.model.ImageLibraryItem;
import com.brareno.core.model.Member;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPPlayerInfo;

public class PPOptionalInfo extends PPDialog {
    
    Button nextBtn;
    PPPlayerInfo playerInfo;
    
    /**
     * Ids 1 and 4 come from the PPPlayerInfo widget; every other id, such as the error dialogs, is
     * left to PPDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {
            // profile edit dialog
            case 1:
                dialog = playerInfo.makeProfileEditDialog();
                break;

            // feeling edit dialog
            case 4:
                dialog = playerInfo.makeFeelingEditDialog(this);
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Only the feeling dialog is refreshed on each show; the profile dialog is reused as first
        // built.
        if (id == 4)
            playerInfo.prepareEditFeelingDialog(dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nextBtn = (Button)findViewById(ResourceUtil.get_id("pp_diag_optionalinfo_confirmBtn"));
        // Uses the int overload of setText, which shows the string resource pp_next.
        nextBtn.setText(ResourceUtil.get_string("pp_next"));
        nextBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // The next button saves nothing itself; the caller only receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        
        playerInfo = (PPPlayerInfo)findViewById(ResourceUtil.get_id("pp_main_me_player_info"));
        // The widget is given this activity as its context here, and again in onResume.
        playerInfo.setContext(this);
        playerInfo.setUsingDialog();
        // The prepare and success callbacks do nothing; only a failed feeling update shows a
        // confirm message, and its button only dismisses it.
        playerInfo.setFeelingUpdateListener(new PPPlayerInfo.PlayerFeelingUpdateListener() {
            @Override
            public void prepareFeelingUpdate() {
            }
            @Override
            public void onFeelingUpdate(String updatedFeeling) {
            }

            @Override
            public void onFeelingUpdateFail(Throwable e) {
                UIHelper.showConfirmDiag(PPOptionalInfo.this, getString(ResourceUtil.get_string("pp_err_update_memberinfo")), false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                             }}
                        );
            }
            
        });

        // Requires a logged-in member; getLoginMember() is not checked for null.
        setMemberSummaryInfo(PPCore.getInstance().getLoginMember());
    }

    
    final int DIAG_WRONG_EMAIL = 933;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Cancelled picks and unrelated request codes are ignored, and super is not called for
        // them.
        if (resultCode == RESULT_OK && UIHelper.isImageGetRequest(requestCode)) {
            
            ImageLibraryItem imageItem = UIHelper.onReturnImageGet(this, data, requestCode);
            // The picked image is uploaded with playerInfo as the target; an expired token goes to
            // handleTokenException, and any other failure to the generic error dialog.
            UIHelper.uploadImage(imageItem, this, new ApiCallbackAdapter<Boolean>(){

                @Override
                public void onError(Throwable e) {
                    if (e instanceof TokenExpiredException) {
                        handleTokenException();
                    } else {
                        showErrorDiaglog(e);
                    }
                }
            }, playerInfo);
        }

    }
    
    @Override
    protected int getButtonId() {
        return ResourceUtil.get_layout("pp_diag_optionalinfo_btn");
    }

    @Override
    protected int getContentId() {
        return ResourceUtil.get_layout("pp_diag_optional_info");
    }

    @Override
    protected String getDiagTitle() {
        return Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_optionalinfo_title"));
    }
    
    private void setMemberSummaryInfo(Member mem) {
        
        // The image loads asynchronously; the widget's image background is set only when onLoad
        // fires.
        ImageGetter.getImage(new ImageCallbackAdapter() {

            @Override
            public void onLoad(Bitmap content) {

                playerInfo.getImage().setBackgroundDrawable(new BitmapDrawable(content));
            }
            
        }, mem.getProfileImgUrl(), true);
        
        playerInfo.getNick().setText(mem.getNickname());
        
        // The feeling field shows a prompt string rather than the member's current feeling,
        // vertically centred.
        playerInfo.getFeeling().setText(ResourceUtil.get_string("pp_request_feeling"));
        playerInfo.getFeeling().setGravity(Gravity.CENTER_VERTICAL);


    }
    
    
    @Override
    public void onBackPressed() {
        // The back key is ignored, so the next button is the only way out.
        return;
    }
    
    @Override
    protected void onResume() {
        
        super.onResume();
        
        // Sets the widget's context again each time the activity resumes.
        playerInfo.setContext(this);
        
    }

}
