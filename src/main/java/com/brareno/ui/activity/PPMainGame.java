/*
 * Hosts the game-info screen and passes nearly all of its work to a PPGameInfoController, which is
 * built for the configured appId. The controller's initFinished hook calls back into this
 * activity, and its notice option is switched on. The controller is created lazily by
 * initController, so that method must run before any other call on the controller.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public class PPMainGame extends PPMainActivity{
    PPGameInfoController controller;
    
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 2 comes from the controller, and every other id gets no dialog.
        if(id == 2) return controller.getFindFriendDiag(); 
        
        return null;
    }
    
    public void initController(){
        // The controller is created once and reused by every later call.
        if(controller == null){
            controller = new PPGameInfoController(this, PPCore.getInstance().getConfig().appId){
                @Override
                void initFinished() {
                    PPMainGame.this.initFinished();
                }
                
                @Override
                boolean useNotice() {
                    return true;
                }
            };
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1123899: back, 1123888: message read
        if(resultCode != UIHelper.RESULT_CODE_FINISH && resultCode != UIHelper.RESULT_CODE_UPDATE){
            // The controller is created before the result is passed to it, because this callback
            // does not depend on init having run.
            initController();
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    void init() {
        initController();
        controller.setWidget();
        controller.reloadData();
    }
    
    @Override
    int getContentId(){ 
        return ResourceUtil.get_layout("pp_incl_game_info");
    }

    @Override
    protected void reloadData() {
        // This assumes init has already created the controller.
        controller.reloadData();
    }
}
