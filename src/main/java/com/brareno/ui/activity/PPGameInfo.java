/*
 * Displays game details for the app identified by the "APP_ID" extra, handing loading and result
 * handling to a single lazily built controller. The controller runs with notices turned off, sends
 * errors to the error screen and stops the loading splash once it finishes initialising. Each
 * entry point calls initController first, so the controller exists whichever runs first.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.Intent;

import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public class PPGameInfo extends PPTitleActivity {

    PPGameInfoController controller;

    /**
     * Builds the controller only on the first call and reuses it afterwards; it reads the "APP_ID"
     * extra, so the intent must carry extras.
     */
    public void initController() {
        if (controller == null) {
            controller = new PPGameInfoController(this, getIntent().getExtras().getLong("APP_ID")) {
                // Notices are disabled through useNotice, and this override throws if it is ever
                // called.
                void setNoticeList(CompositeRespItem resultItem) {
                    throw new UnsupportedOperationException();
                }

                @Override
                boolean useNotice() {
                    return false;
                }

                @Override
                void onError(Throwable t) {
                    PPGameInfo.this.gotoError(t);
                }

                @Override
                void initFinished() {
                    PPGameInfo.this.stopLoadingSplash();
                }
            };
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results carrying the finish or update codes are dropped and never reach the controller.
        if (resultCode == UIHelper.RESULT_CODE_FINISH || resultCode == UIHelper.RESULT_CODE_UPDATE) {
            // DO nothing
        } else {
            initController();
            controller.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 2 yields a dialog, the controller's find-friend one; any other id returns null.
        if (id == 2) {
            return controller.getFindFriendDiag();
        } else {
            return null;
        }
    }

    @Override
    void init() {
        setTitle(getIntent().getExtras().getString("APP_TITLE"));

        initController();
        controller.reloadData();
    }

    @Override
    int getContentId() {
        return ResourceUtil.get_layout("pp_incl_game_info");
    }

    @Override
    protected void reloadData() {
        initController();
        controller.reloadData();
    }
}
