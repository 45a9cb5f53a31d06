/*
 * Drives the membership dialogs (sign-up, login, external logins, adult approval, password, merge,
 * optional info) as a chain of screens and ends the activity with a login result. onCreate reads
 * the post-login action from the launching intent, and showInitialDiaglog opens the first screen
 * for the requested flow. Each finished dialog returns through onActivityResult, which rebuilds a
 * FlowStep from the request code and passes the result code to the FlowHandler that the factory
 * caches for that step's flow. The handler either opens the next dialog or ends in completeLogin
 * or failLogin. A result that no handler consumes fails the login.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.WeakHashMap;

public class LoginController extends MembershipProcessController {

    /**
     * Result codes that the membership dialogs return; the handlers below compare them against the
     * result code of the finished screen, not against the request code.
     */
    public static final int RESCODE_SIGNUP_LOGIN = 12; // 로그인/가입에서 로그인 화면으로 보낼때

    public static final int RESCODE_SIGNUP_ADULT = 13; // 로그인/가입에서 성인인증 화면으로 보낼때

    public static final int RESCODE_SIGNUP_OPTIONINFO = 14; // 로그인/가입에서 추가정보 화면으로 보낼때

    public static final int RESCODE_SIGNUP_EULA = 15;

    public static final int RESCODE_LOGIN_RESETPASSWD = 16; // 로그인에서 패스워드 변경 화면으로 보낼때

    public static final int RESCODE_LOGIN_ADULT = 17; // 로그인에서 성인인증 화면으로 보낼때

    public static final int RESCODE_SIGNUPOK_FINDFRND = 18;

    // <<최초패스워드 관련
    public static final int RESCODE_FIRSTPASSWORD_LOGIN = 19; // 최초패스워드입력에서 로그인 화면으로 보낼때

    /**
     * Checked in onActivityResult before any handler runs, so it sends every flow back to the
     * SignUp flow's Login screen.
     */
    public static final int RESCODE_TOKEN_EXPIRED = 20;

    public static final int RESCODE_FIRSTPASSWORD_ADULT = 22; // 최초패스워드입력에서 성인인증 화면으로 보낼때

    // 최초패스워드 관련 >>

    // <<외부 연동
    public static final String LOGIN_BUNDLE_KEY_ACTION = "ACTION";

    /**
     * Intent extra read by getLoginSuccessActionOption; its expected type depends on the ACTION
     * value: BrareNoMain.TabId for REQ_ACTION_DASHBOARD and Long for
     * REQ_ACTION_LEADERBOARD_DIRECT.
     */
    public static final String LOGIN_BUNDLE_KEY_ACTION_OPTION = "ACTION_OPTION";

    /**
     * Overwritten in onCreate from the ACTION extra and read only by completeLogin to choose the
     * screen opened after a successful login.
     */
    private int loginSuccessAction = UIHelper.REQ_ACTION_NOTHING;
    // 외부 연동 >>

    private boolean isExtrenLoginAdult = false;

    /**
     * Returned by the sign-up screen to switch to an external login screen; handleSignUp forwards
     * the returned intent to that screen.
     */
    public static final int RESCODE_SIGNUP_FB_LOGIN = 23;
    public static final int RESCODE_SIGNUP_TWT_LOGIN = 24;
    public static final int RESCODE_SIGNUP_ALDANEX_LOGIN = 25;

    /**
     * Returns true when the result was handled; false makes onActivityResult fail the login with
     * ApiFailException. The requestCode argument actually carries the activity result code.
     */
    interface FlowHandler {

        boolean handleFlow(FlowStep flowStep, int requestCode, Intent data);

    }

    /**
     * 회원 인증 플로우 핸들러<br>
     * 성인/추가정보 등은 회원 인증 결과를 받고 플로우를 수행하므로 가입 플로우 핸들러내의 일부 로직으로 처리
     */
    class SignUpFlowHandler implements FlowHandler {

        /**
         * Dispatches on the screen that produced the result. ResetPassword returns to Login
         * whatever its result, and screens without a case here are reported as not consumed.
         */
        @Override
        public boolean handleFlow(FlowStep flowStep, int requestCode, Intent data) {

            boolean isConsumed = true;

            switch (flowStep.requestedScreen) {
                case SignUp:
                    handleSignUp(flowStep, requestCode, data);
                    break;
                case Login:
                    handleLogin(flowStep, requestCode, data);
                    break;
                case ResetPassword:
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
                    break;
                case ApproveAdultFromLogin:
                case ApproveAdultFromSignup:
                    handleAdultApprove(flowStep, requestCode);
                    break;
                case OptionalInfo:
                    // After optional info, an intentional logout completes the login at once;
                    // otherwise the Complete screen is shown before finishing.
                    if (PPCore.getInstance().isIntentionalLogout()) {
                        completeLogin();
                    } else {
                        openDialog(new FlowStep(flowStep.flow, MembershipScreen.Complete));
                    }
                    break;
                case Complete:
                    handleComplete(requestCode);
                    break;
                case MergeConfirmFromLogin:
                    handleMergeConfirm(flowStep, requestCode);
                    break;
                case LoginFB:
                case LoginTWT:
                case LoginALDANEX:
                    handleLogin(flowStep, requestCode, data);
                    break;
                default:
                    isConsumed = false;
                    break;
            }
            return isConsumed;
        }

        /**
         * Result codes other than OK and CANCELED open nothing, yet handleFlow still reports them
         * as consumed, so the login is not failed.
         */
        private void handleMergeConfirm(FlowStep flowStep, int requestCode) {
            switch (requestCode) {
                case Activity.RESULT_OK:
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.Complete));
                    break;
                case Activity.RESULT_CANCELED:
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
                    break;
            }
        }

        /**
         * Shared by the Login screen and the three external login screens. Unmatched result codes
         * are ignored but still counted as consumed.
         */
        private void handleLogin(FlowStep flowStep, int requestCode, Intent data) {
            switch (requestCode) {
                case RESCODE_SIGNUP_ADULT:
                    // Marks this as an external-login adult check, so that a later RESULT_OK from
                    // adult approval completes the login instead of opening OptionalInfo; nothing
                    // in this class clears the flag again.
                    isExtrenLoginAdult = true;
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.ApproveAdultFromLogin));
                    break;
                case RESCODE_LOGIN_RESETPASSWD:
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.ResetPassword));
                    break;
                case RESCODE_LOGIN_ADULT:
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.ApproveAdultFromLogin));
                    break;
                case Activity.RESULT_OK:
                    completeLogin();
                    break;
                case Activity.RESULT_CANCELED:
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
                    break;
                case RESCODE_COMMON_MEMBER_MERGE:
                    // The returned intent carries the merge details on to the confirm screen.
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.MergeConfirmFromLogin), data);
                    break;
            }

        }

        /**
         * RESCODE_SIGNUPOK_FINDFRND notifies the delegate and finishes directly, skipping the
         * loginSuccessAction screen that completeLogin would open; RESULT_OK goes through
         * completeLogin.
         */
        private void handleComplete(int requestCode) {
            switch (requestCode) {
                case RESCODE_SIGNUPOK_FINDFRND:
                    PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
                    setResult(RESULT_OK);
                    finish();
                    break;
                case RESULT_OK:
                    completeLogin();
                    break;
            }
        }

        /**
         * Maps the sign-up screen's result to the next screen. For example, a result of 24 opens
         * LoginTWT with the returned intent, while 12 opens Login with no extras.
         */
        private void handleSignUp(FlowStep flowStep, int requestCode, Intent data) {
            MembershipScreen targetScreen;
            Intent bdlExtra = null;

            switch (requestCode) {
                case RESCODE_SIGNUP_ADULT:
                    targetScreen = MembershipScreen.ApproveAdultFromSignup;
                    break;
                case RESCODE_SIGNUP_LOGIN:
                    targetScreen = MembershipScreen.Login;
                    break;
                case RESCODE_SIGNUP_OPTIONINFO:
                    targetScreen = MembershipScreen.OptionalInfo;
                    break;
                case RESCODE_SIGNUP_TWT_LOGIN:
                    targetScreen = MembershipScreen.LoginTWT;
                    bdlExtra = data;
                    break;
                case RESCODE_SIGNUP_ALDANEX_LOGIN:
                    targetScreen = MembershipScreen.LoginALDANEX;
                    bdlExtra = data;
                    break;
                case RESCODE_SIGNUP_FB_LOGIN:
                    targetScreen = MembershipScreen.LoginFB;
                    bdlExtra = data;
                    break;
                case RESCODE_COMMON_MEMBER_MERGE:
                    targetScreen = MembershipScreen.MergeConfirmFromLogin;
                    bdlExtra = data;
                    break;
                default:
                    // Any unlisted code, including RESULT_OK and RESULT_CANCELED, counts as the
                    // user abandoning sign-up; the return also keeps openDialog from running with
                    // targetScreen unassigned.
                    failLogin(new TaskCanceledException("user canceled login"));
                    return;
            }
            openDialog(new FlowStep(flowStep.flow, targetScreen), bdlExtra);
        }

        /**
         * On RESULT_OK, the sign-up path goes on to OptionalInfo and the external-login path
         * completes. On RESULT_CANCELED the user is sent back to whichever screen started the
         * adult check.
         */
        private void handleAdultApprove(FlowStep flowStep, int requestCode) {
            switch (requestCode) {
                case Activity.RESULT_OK:
                    if (!isExtrenLoginAdult) {
                        openDialog(new FlowStep(flowStep.flow, MembershipScreen.OptionalInfo));
                        break;
                    } else {
                        completeLogin();
                        break;
                    }
                case Activity.RESULT_CANCELED:
                    if (flowStep.requestedScreen == MembershipScreen.ApproveAdultFromLogin) {
                        openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
                    } else {
                        openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
                    }
                    break;
            }
        }
    }

    /**
     * 최초접속시 패스워드 대화상자에 대한 플로우 핸들러
     */
    class FirstRunPasswodFlowHandler implements FlowHandler {

        /**
         * Handles the first-run password flow. Adult approval and member merge are opened with a
         * step naming LoginFlow.SignUp instead of this flow, and the FirstPassword screen fails
         * the login on any result without a case here, RESULT_CANCELED included.
         */
        @Override
        public boolean handleFlow(FlowStep flowStep, int requestCode, Intent data) {

            boolean isConsumed = true;

            switch (flowStep.requestedScreen) {
                case Login:
                    switch (requestCode) {
                        case RESCODE_LOGIN_ADULT:
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromLogin));
                            break;
                        case Activity.RESULT_OK:
                            completeLogin();
                            break;
                        case Activity.RESULT_CANCELED:
                            // Cancelling login here returns to the first-password screen rather
                            // than to sign-up.
                            openDialog(new FlowStep(flowStep.flow, MembershipScreen.FirstPassword));
                            break;
                        case RESCODE_COMMON_MEMBER_MERGE:
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.MergeConfirmFromLogin), data);
                            break;
                        case RESCODE_LOGIN_RESETPASSWD:
                            openDialog(new FlowStep(flowStep.flow, MembershipScreen.ResetPassword));
                            break;
                        default:
                            isConsumed = false;
                            break;
                    }
                    break;
                case FirstPassword:
                    switch (requestCode) {
                        case RESCODE_FIRSTPASSWORD_ADULT:
                            // The first-password screen's adult check is treated as the sign-up
                            // variant, so a later RESULT_OK leads to OptionalInfo unless
                            // isExtrenLoginAdult was set earlier.
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromSignup));
                            break;
                        case RESCODE_FIRSTPASSWORD_LOGIN:
                            openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
                            break;
                        case Activity.RESULT_OK:
                            completeLogin();
                            break;
                        default:
                            isConsumed = false;
                            break;
                    }
                    break;
                case ResetPassword:
                    openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
                    break;
                default:
                    isConsumed = false;
                    break;
            }
            return isConsumed;
        }
    }

    /**
     * Auto로그인 성공후 성인인증 플로우에 대한 핸들러
     */
    class AutoLoginAdultAuthFlowHandler implements FlowHandler {

        /**
         * Only the ApproveAdultFromAutologin screen is handled: approval completes the login,
         * cancelling restarts at the SignUp screen, and every other combination fails the login.
         */
        @Override
        public boolean handleFlow(FlowStep flow, int requestCode, Intent data) {

            boolean isConsumed = true;

            switch (flow.requestedScreen) {
                case ApproveAdultFromAutologin:
                    switch (requestCode) {
                        case Activity.RESULT_OK:
                            completeLogin();
                            break;
                        case Activity.RESULT_CANCELED:
                            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.SignUp));
                            break;
                        default:
                            isConsumed = false;
                            break;
                    }
                    break;
                default:
                    isConsumed = false;
                    break;
            }
            return isConsumed;
        }
    }

    /**
     * 플로우 핸들러 팩토리
     */
    class FlowHandlerFactory {

        /**
         * 플로우 핸들러 맵
         */
        WeakHashMap<LoginFlow, FlowHandler> flowHandlerMap = new WeakHashMap<LoginFlow, FlowHandler>();

        /**
         * Creates at most one handler per flow on first use and reuses it afterwards. The keys are
         * enum constants, which their enum class holds strongly, so entries are not dropped while
         * the class is loaded. Synchronization keeps concurrent callers from creating two handlers
         * for one flow.
         */
        synchronized FlowHandler getFlowHandler(LoginFlow flow) {
            FlowHandler handler = flowHandlerMap.get(flow);
            if (handler == null) {
                switch (flow) {
                    case SignUp:
                        handler = new SignUpFlowHandler();
                        break;
                    case AutoLoginFirstRunPassword:
                        handler = new FirstRunPasswodFlowHandler();
                        break;
                    case AutoLoginAdultAuth:
                        handler = new AutoLoginAdultAuthFlowHandler();
                        break;
                }
                flowHandlerMap.put(flow, handler);
            }
            return handler;
        }

    }

    /**
     * One factory per controller, so the cached inner-class handlers act on this activity's
     * dialogs, result and isExtrenLoginAdult flag.
     */
    FlowHandlerFactory factory = new FlowHandlerFactory();

    @Override
    protected void showInitialDiaglog(LoginFlow flow) {
        MembershipScreen targetScreen = null;
        showDiagFlag = false;
        // Picks the first screen for the flow; a flow without a case here leaves targetScreen null
        // and no dialog is opened.
        switch (flow) {
            case AutoLoginAdultAuth:
                targetScreen = MembershipScreen.ApproveAdultFromAutologin;
                break;
            case AutoLoginFirstRunPassword:
                targetScreen = MembershipScreen.FirstPassword;
                break;
            case SignUp:
                // Some apps, chosen by app id, start the SignUp flow on the ALDANEX login screen
                // instead of the sign-up screen.
                if(Util.isAldanexAuthInsteadofSignUp(PPCore.getInstance().getConfig().appId)) {
                    targetScreen = MembershipScreen.LoginALDANEX;
                } else {
                    targetScreen = MembershipScreen.SignUp;
                }
                break;
            default:
                break;
        }

        if (targetScreen != null) {
            openDialog(new FlowStep(flow, targetScreen), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to REQ_ACTION_NOTHING when the launching intent has no ACTION extra, in which
        // case completeLogin opens no extra screen.
        loginSuccessAction = intent.getIntExtra(LOGIN_BUNDLE_KEY_ACTION, UIHelper.REQ_ACTION_NOTHING);
    }

    /**
     * Read from the launching intent on each call rather than stored; returns null when the extra
     * is absent.
     */
    private Serializable getLoginSuccessActionOption() {
        Intent intent = getIntent();
        return intent.getSerializableExtra(LOGIN_BUNDLE_KEY_ACTION_OPTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The flow and the screen that produced this result are both recovered from the request
        // code alone.
        FlowStep flowStep = new FlowStep(requestCode);

        // A token-expired result opens the Login screen here and is not passed on to the flow
        // handler below.
        if (resultCode == RESCODE_TOKEN_EXPIRED) {
            openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.Login), null);
            return;
        }

        // The handler receives resultCode in its requestCode parameter, so the RESCODE_ constants
        // are matched against the dialog's result.
        boolean isHandled = factory.getFlowHandler(flowStep.flow).handleFlow(flowStep, resultCode, data);

        if (!isHandled) {
            // Reached when the handler for this step's flow did not recognise the screen or result
            // code.
            failLogin(new ApiFailException(null));
        }

    }

    /**
     * Sets RESULT_OK first, then opens the follow-up screen chosen by loginSuccessAction, then
     * notifies the delegate, and only then finishes the activity.
     */
    private void completeLogin() {

        setResult(RESULT_OK);

        switch (loginSuccessAction) {
            case UIHelper.REQ_ACTION_DASHBOARD:
                // Requires the ACTION_OPTION extra to hold a BrareNoMain.TabId; any other type
                // throws ClassCastException here.
                BrareNoMain.TabId nextTab = (BrareNoMain.TabId) getLoginSuccessActionOption();
                UIHelper.openDashboard(this, nextTab);
                break;
            case UIHelper.REQ_ACTION_ACHIEVEMENT:
                PPImpl.getInstance().openAchievement(this);
                break;
            case UIHelper.REQ_ACTION_LEADERBOARD:
                PPImpl.getInstance().openLeaderboard(this);
                break;
            case UIHelper.REQ_ACTION_LEADERBOARD_DIRECT:
                // Requires the ACTION_OPTION extra to be a non-null Long, which is unboxed into
                // the leaderboard argument.
                PPImpl.getInstance().openLeaderboard(this, ((Long) getLoginSuccessActionOption()).longValue());
                break;

            default:
                break;
        }

        // 콜백 호출 한 이후에 finish를 처리
        PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());

        finish();
    }

    /**
     * Puts the Throwable, which is Serializable, into the result intent under "exception", sets
     * RESULT_CANCELED, reports the failure to the delegate with false as the first argument, and
     * then finishes.
     */
    private void failLogin(Throwable e) {
        Intent data = new Intent();
        data.putExtra("exception", e);
        setResult(RESULT_CANCELED, data);
        PPImpl.getInstance().getDelegate().onLoginFail(false, e);
        finish();
    }
}
