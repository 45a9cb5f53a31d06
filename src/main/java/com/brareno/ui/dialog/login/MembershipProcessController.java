/*
 * Base activity for a login flow that opens each membership screen as a child activity for result,
 * packing the flow and the target screen into one request code. On its first resume it reads the
 * flow enum from the launching intent and passes it to the subclass's showInitialDiaglog. The
 * showDiagFlag is kept through the saved-state bundle, so a recreated controller does not open its
 * initial screen a second time. Screens are opened through openDialog, and finishing the
 * controller clears the shared LoginControllerDataStore.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPAldanexLogin;
import com.brareno.ui.dialog.PPTwtLogin;

public abstract class MembershipProcessController extends PPBaseActivity {

    public static final int RESCODE_COMMON_MEMBER_MERGE = 777;
    public static final String LOGIN_BUNDLE_KEY_FLOW = "FLOW";
    public static enum LoginFlow {
        SignUp, 
        AutoLoginFirstRunPassword,
        AutoLoginAdultAuth,
        Merge,
    }

    protected enum MembershipScreen {
        SignUp(7102, PPSignup.class), 
        Login(7103, PPLogin.class), 
        FirstPassword(7104, PPFirstrunCheckPasswd.class), 
        ResetPassword(7105, PPResetPasswd.class),
        ApproveAdultFromAutologin(7106, PPAdultApprove.class),
        ApproveAdultFromLogin(7107, PPAdultApprove.class),
        ApproveAdultFromSignup(7108, PPAdultApprove.class), 
        OptionalInfo(7109, PPOptionalInfo.class), 
        Complete(7110, PPMemberMergeOk.class), 
        MergeConfirmFromMemberMerge(7111, PPMemberMergeConfirm.class),
        MergeConfirmFromLogin(7112, PPMemberMergeConfirm.class), 
        MemberMerge(7113, PPMemberMerge.class), 
        LoginFB(7114, PPFbLogin.class), 
        LoginTWT(7115, PPTwtLogin.class), 
        LoginALDANEX(7116, PPAldanexLogin.class);

        int screenId;
        Class<? extends PPBaseActivity> screenActivity;

        private MembershipScreen(int screenId, Class<? extends PPBaseActivity> screenActivity) {
            this.screenId = screenId;
            this.screenActivity = screenActivity;
        }
        
        /**
         * Linear scan over all screens; returns null when no screen has the given id, for example
         * 7101.
         */
        static MembershipScreen getScreenByScreenId(int screenId){
            for(MembershipScreen s : values()){
                if(s.screenId == screenId) return s;
            }
            return null;
        }
    }

    /**
     * Pairs a flow with a screen and converts both ways with a request code: the flow ordinal sits
     * in the ten-thousands and the screen id in the remainder, which works because every screen id
     * is below 10000. Example: Merge (ordinal 3) with MemberMerge (7113) gives 3*10000+7113 =
     * 37113, and 37113/10000 = 3 and 37113%10000 = 7113 decode it back.
     */
    static class FlowStep {
        final LoginFlow flow;
        final MembershipScreen requestedScreen;

        FlowStep(int requestCode) {
            // A quotient outside 0..3 throws ArrayIndexOutOfBoundsException, since LoginFlow has
            // four values.
            flow = LoginFlow.values()[requestCode / 10000];
            requestedScreen = MembershipScreen.getScreenByScreenId(requestCode % 10000);
        }

        FlowStep(LoginFlow flow, MembershipScreen s) {
            this.flow = flow;
            this.requestedScreen = s;
        }

        int getRequestCode() {
            return flow.ordinal() * 10000 + requestedScreen.screenId;
        }
    }
    
    private final String showDiagFlagName = "show_diag_flag";
    boolean showDiagFlag = true;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the dialog opens, so later resumes, such as a child screen
        // returning, do not restart the flow; onRestoreInstanceState runs before onResume, so a
        // restored false also suppresses it.
        if (showDiagFlag) {
            showDiagFlag = false;
            LoginFlow flow = (LoginFlow) getIntent().getSerializableExtra(LOGIN_BUNDLE_KEY_FLOW);
            showInitialDiaglog(flow);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disable all popup key press
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(showDiagFlagName, showDiagFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            showDiagFlag = savedInstanceState.getBoolean(showDiagFlagName);
        }
    }

    /**
     * Left empty, so no work runs here when the content view changes.
     */
    @Override
    public void onContentChanged() {
    }

    protected abstract void showInitialDiaglog(LoginFlow flow);

    protected void openDialog(FlowStep taskFlow) {
        openDialog(taskFlow, null);
    }

    protected void openDialog(FlowStep taskFlow, Intent extras) {
        Intent intent = new Intent(this, taskFlow.requestedScreen.screenActivity);
        // If the target activity is already in the task, the activities above it are cleared and
        // it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(LOGIN_BUNDLE_KEY_FLOW, taskFlow.flow);
        if (extras != null) {
            // Extras are merged after the flow, so an extras entry under the FLOW key would
            // replace it.
            intent.putExtras(extras);
        }
        // The request code carries flow and screen, so a returned result can be mapped back to its
        // step with FlowStep(int).
        startActivityForResult(intent, taskFlow.getRequestCode());
    }

    @Override
    public void finish() {
        // The shared login data is cleared before the activity finishes, so it lasts for one run
        // of the flow.
        LoginControllerDataStore.clearData();
        super.finish();
    }
}
