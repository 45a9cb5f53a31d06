package com.brareno.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ConvertingApiCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.core.internal.model.SnsPostingParams;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.Achievement.Status;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.Friend.SearchMembersOption;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.Storage.StorageType;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase.ProductType;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.PPDelegate.UIType;
import com.brareno.ui.activity.PPAchievementMain;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.PPLeaderBoardList;
import com.brareno.ui.activity.PPPaymentActivity;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.BrareNoMain.TabId;
import com.brareno.ui.dialog.SnsPostingController;
import com.brareno.ui.dialog.login.LoginControllerDataStore;
import com.brareno.ui.dialog.login.MembershipProcessController.LoginFlow;
import com.brareno.ui.internal.ExtendedToastQueueHelper;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class PPImpl implements PP {

    private PPDelegate delegate;

    private static PP instance;
    private String dialogBgImagePath = null;
    private BgTileMode dialogBgTileMode = BgTileMode.Stretch;
    /**
     * This holds the outcome of the last public autoLogin() until handleAutoLoginResult reports
     * it. It starts as NOT_TRIED.
     */
    AutoLoginResult autoLoginError = AutoLoginResult.NOT_TRIED;

    private Map<String, Object> purchaseInitMap;
    private OnGameAuthSetListener authSetListener;
    /**
     * This counts setPurchaseProperties calls under Google Play since the listener was last set.
     */
    private int gameAuthCallIndex = 0;

    /**
     * initialization, called from {@link #init(PPConfig, PPDelegate, Context, Handler)}.
     */
    private PPImpl(PPConfig config, PPDelegate delegate, final Context ctx, Handler handler) {
        // A null delegate is replaced by the default one, so every callback below can call
        // delegate without a null check.
        if (delegate != null)
            this.delegate = delegate;
        else
            this.delegate = new PPDelegateImpl();

        // The toast queue types are set up before PPCore.init runs.
        setQueueTypeMap();

        // initialize core
        PPCore.init(ctx, config, handler, this.delegate);
        ResourceUtil.init(ctx);

        Log.d("pplus", "1225A" + config.targetServer.name() + config.optionalConfig.logLevel + "ED");
    }

    /**
     * initialize brareno
     *
     * @param config		configuration to use to initialize PP
     * @param delegate		delegate to use to handle PP callback
     * @param ctx			application context
     * @param handler		handler to use to update UI elements when receiving callbacks
     * @return	initialized PP instance
     */
    public static synchronized PP init(PPConfig config, PPDelegate delegate, final Context ctx, Handler handler) {
        // Every init call replaces the previous instance, so getInstance always returns the most
        // recent one.
        UIHelper.resetScreenOrientation();
        instance = new PPImpl(config, delegate, ctx, handler);
        return instance;
    }
    
    /**
     * get brareno instance.
     * This instance created by {@link #init(PPConfig, PPDelegate, Context, Handler)}.
     * 
     * <br>
     * <p><b>NOTE:</b><br>
     * You must call this method after initialized by {@link #init(PPConfig, PPDelegate, Context, Handler)}.</p>
     * 
     * @return brareno instance
     */
    public static synchronized PP getInstance() {
        // Calling this before init throws IllegalStateException.
        if (instance == null)
            throw new IllegalStateException();
        else
            return instance;
    }

    /**
     * The ID is the decimal System.nanoTime() with a random 0..999 appended, without padding or a
     * separator. For example, 123456789 and 42 give "12345678942", so IDs vary in length.
     */
    public String generateTransactionID() {
        return new StringBuilder(String.valueOf(System.nanoTime())).append((int) (Math.random() * 1000)).toString();
    }

    /**
     * open dashboard screen. The screen is used for quick access to view achievement/leaderboard/friend lists.
     */
    @Override
    public void openDashboard(final Activity act) {
        openDashboard(act, TabId.Game);
    }

    /**
     * open dashboard screen. The screen is used for quick access to view achievement/leaderboard/friend lists.
     * 
     * @param act
     */
    @Override
    public void openDashboard(final Activity act, final TabId tabId) {
        // A user who is not logged in goes through auto login with action 1122001 and the tab as
        // the option. A logged-in anonymous member is sent to the merge screen instead of the
        // dashboard.
        if (!PPCore.getInstance().isLoggedIn()) {
            autoLogin(act, -1, UIHelper.REQ_ACTION_DASHBOARD, tabId);
        } else {
            if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
                UIHelper.openAnonymousMerge(act, UIHelper.REQ_CODE_ANONY_MERGE_SHOW_DASHBOARD, tabId, PPCore.getInstance().getLoginMember().getNickname());
            } else {
                UIHelper.openDashboard(act, tabId);
            }
        }
    }

    /**
     * open a dialog that shows user's achievement list.
     * 
     * @see {@link PP#openDashboard(Activity)} is recommended.
     * 
     * @param act activity to start the dialog
     */
    @Override
    public void openAchievement(final Activity act) {
        if (!PPCore.getInstance().isLoggedIn()) {
            autoLogin(act, -1, UIHelper.REQ_ACTION_ACHIEVEMENT, null);
        } else {
            UIHelper.resetScreenOrientation();

            Intent i = new Intent(act, PPAchievementMain.class);
            i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
            i.putExtra("WHITELABEL", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(i);

            delegate.onBrareNoAppear(UIType.ACHIEVEMENT);
        }
    }

    /**
     * open a screen that shows leader board list.
     * 
     * @see {@link #openDashboard(Activity)} is recommended.
     * 
     * @param act activity to start the screen
     */
    @Override
    public void openLeaderboard(final Activity act) {
        if (!PPCore.getInstance().isLoggedIn()) {
            autoLogin(act, -1, UIHelper.REQ_ACTION_LEADERBOARD, null);
        } else {
            UIHelper.resetScreenOrientation();

            Intent i = new Intent(act, PPLeaderBoardList.class);
            i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
            i.putExtra("WHITELABEL", true);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(i);

            delegate.onBrareNoAppear(UIType.LEADERBOARD);
        }
    }

    /**
     * open a screen that shows requested leaderboard's details.
     * 
     * @see {@link #openDashboard(Activity)} is recommended.
     * 
     * @param act activity to start the screen
     * @param boardSrl id of leaderboard
     */
    @Override
    public void openLeaderboard(final Activity act, final long boardSrl) {
        if (!PPCore.getInstance().isLoggedIn()) {
            autoLogin(act, -1, UIHelper.REQ_ACTION_LEADERBOARD_DIRECT, boardSrl);
        } else {
            Intent i = new Intent(act, PPLeaderBoard.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity below is started from the
            // application context, not from the Activity itself.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
            i.putExtra("BOARD_SRL", boardSrl);
            i.putExtra("WHITELABEL", true);
            i.putExtra("WHITELABEL_TOP", true);
            act.getApplicationContext().startActivity(i);

            delegate.onBrareNoAppear(UIType.LEADERBOARD);
        }
    }

    /**
     * get the list of the leaderboards
     */
    @Override
    public void listLeaderboard(final String lbId, ApiCallback<List<LeaderboardMenu>> callback) {
        // If no callback is given, a default adapter forwards the result or error to the matching
        // delegate method. The methods below follow the same pattern.
        if(callback == null) {
            callback = new ApiCallbackAdapter<List<LeaderboardMenu>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListLeaderbordFail(e);
                }
                @Override
                public void onSuccess(List<LeaderboardMenu> result) {
                    delegate.onListLeaderbord(result);
                }
            };
        }
        PPCore.getInstance().getLeaderboards(callback, lbId);
    }

    /**
     * get the list of the achievements
     */
    @Override
    public void listAchievement(ApiCallback<List<Achievement>> callback) {
        if(callback == null) {
            callback = new ApiCallbackAdapter<List<Achievement>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListAchievementFail(e);
                }
                @Override
                public void onSuccess(List<Achievement> result) {
                    delegate.onListAchievement(result);
                }
            };
        }

        PPCore.getInstance().getAchievements(callback, PPCore.getInstance().getConfig().appId);
    }

    /**
     * open a screen for user registration.
     * 
     * @param act activity to start the screen
     * @param reqCode received by Activity.onActivityResult
     */
    @Override
    public void openSignUp(final Activity act, final int reqCode) {
        UIHelper.openSignUp(act, reqCode);
    }

    /**
     * This maps every auto-login outcome to the delegate. Only a success reaches onLogin. Each
     * other outcome reaches onLoginFail, and the outcomes that carry no exception get an
     * ApiFailException whose ErrorCode tells them apart.
     */
    class AutologinCallbackImpl implements AutologinCallback {
        @Override
        public void onPasswdNeeded(String email, String nickname, String profileImgUrl) {
            // The first-run data is stored before the delegate hears of the failure, so it is
            // already in the data store when the delegate reacts.
            LoginControllerDataStore.saveFirstRunInfo(email, nickname, profileImgUrl);
            delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, null));
        }

        @Override
        public void onLoginSuccess(Member member) {
            delegate.onLogin(member);
        }

        @Override
        public void onFail(Throwable e) {
            delegate.onLoginFail(true, e);
        }

        @Override
        public void onAdultAuthRequired(Member member) {
            delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_ADULT, null));
        }

        @Override
        public void onMemberMergeNeeded(String email, String nickname, String profileImgUrl) {
            delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, null));
        }
    }

    /**
     * start auto login in the background.<BR>
     * The result is kept until {@link PP#handleAutoLoginResult(Activity, AutoLoginResultHandler, int)} is called,
     * and the delegate's onLogin / onLoginFail callbacks are invoked as well.
     */
    @Override
    public void autoLogin() {
        // The state is set to ONGOING before the core call starts. A handleAutoLoginResult made
        // before any callback arrives then reports onAutoLoginNotFinished instead of a stale
        // earlier result.
        autoLoginError = AutoLoginResult.ONGOING;
        // The anonymous subclass records the outcome before calling super, so autoLoginError
        // already holds the final result when the delegate's onLogin or onLoginFail runs. A
        // delegate that calls handleAutoLoginResult from inside that callback therefore sees the
        // finished result rather than ONGOING.
        PPCore.getInstance().autoLogin(new AutologinCallbackImpl() {
            @Override
            public void onPasswdNeeded(String email, String nickname, String profileImgUrl) {
                autoLoginError = AutoLoginResult.ERR_PASSWD_NEEDED;
                super.onPasswdNeeded(email, nickname, profileImgUrl);
            }

            @Override
            public void onLoginSuccess(Member member) {
                autoLoginError = AutoLoginResult.OK;
                super.onLoginSuccess(member);
            }

            @Override
            public void onFail(Throwable e) {
                autoLoginError = AutoLoginResult.ERR_FAIL;
                // This is kept only for the ERR_FAIL case of handleAutoLoginResult, which passes
                // it to handler.onError and then clears it.
                autologinException = e;
                super.onFail(e);
            }

            @Override
            public void onAdultAuthRequired(Member member) {
                autoLoginError = AutoLoginResult.ERR_ADULT_AUTH;
                super.onAdultAuthRequired(member);
            }

            @Override
            public void onMemberMergeNeeded(String email, String nickname, String profileImgUrl) {
                autoLoginError = AutoLoginResult.ERR_MEMBER_MERGE;
                super.onMemberMergeNeeded(email, nickname, profileImgUrl);
            }
        }, UIHelper.getSDKVersion());
    }

    /**
     * report the result of the last {@link #autoLogin()} call to the given handler.<br><br>
     *
     * If auto login is still in progress, {@link AutoLoginResultHandler#onAutoLoginNotFinished()} is called.<br>
     * If a password, adult authentication or member merge is required, the login dialog is opened as well.<br>
     * The stored result is cleared unless auto login is still in progress.
     *
     * @param act activity that will be used to show login dialog
     * @param handler callback to handle login result
     * @param reqCode request code passed to the login dialog
     */
    @Override
    public void handleAutoLoginResult(Activity act, AutoLoginResultHandler handler, int reqCode) {
        // Each stored outcome is reported once and then cleared, so a second call after a finished
        // auto login reports onAutoLoginNotTried. The outcomes that need user input also open the
        // login dialog with request action 1122000. That value matches none of the cases resumed
        // in handleAutologinResultForStandalone.
        switch (autoLoginError) {
        case NOT_TRIED:
            handler.onAutoLoginNotTried();
            break;
        case OK:
            handler.onSuccess();
            break;
        case ONGOING:
            handler.onAutoLoginNotFinished();
            break;
        case ERR_ADULT_AUTH:
            handler.onAdultAuthenticationRequired();
            UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.AutoLoginAdultAuth, reqCode, UIHelper.REQ_ACTION_NOTHING, null);
            break;
        case ERR_PASSWD_NEEDED:
            handler.onPasswordInputRequired();
            UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.AutoLoginFirstRunPassword, reqCode, UIHelper.REQ_ACTION_NOTHING, null);
            break;
        case ERR_FAIL:
            handler.onError(autologinException);
            break;
        case ERR_MEMBER_MERGE:
            handler.onMemberMergeRequired();
            UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.SignUp, reqCode, UIHelper.REQ_ACTION_NOTHING, null);
            break;
        }

        // clear last login result
        if (autoLoginError != AutoLoginResult.ONGOING)
            autoLoginError = AutoLoginResult.NOT_TRIED;
        // The exception is dropped even while auto login is still ONGOING. A later onFail sets it
        // again, and only the ERR_FAIL case ever reads it.
        autologinException = null;
    }

    /**
     * This is set only on ERR_FAIL and is cleared by handleAutoLoginResult.
     */
    Throwable autologinException;


    /**
     * reqAction identifies the screen to resume after login (see
     * handleAutologinResultForStandalone), and reqActionOption carries that screen's argument.
     * After an intentional logout, silent auto login is skipped and the login dialog opens
     * directly.
     */
    private void autoLogin(final Activity act, final int reqCode, final int reqAction, final Serializable reqActionOption) {
        if (PPCore.getInstance().isIntentionalLogout()) {
            UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
        } else {
            PPCore.getInstance().autoLogin(new InteralAutologinCallbackImpl(act, -1, reqAction, reqActionOption), UIHelper.getSDKVersion());
        }
    }

    /**
     * This is used by the screen-opening methods when the user is not logged in. super runs first
     * in every override, so the delegate is notified before any dialog opens or any screen
     * resumes. On success the originally requested action is resumed. On the other outcomes the
     * matching login dialog opens and carries reqAction and reqActionOption along.
     */
    class InteralAutologinCallbackImpl extends AutologinCallbackImpl {
        final Activity act;
        final int reqCode;
        final int reqAction;
        final Serializable reqActionOption;
        public InteralAutologinCallbackImpl(Activity act, int reqCode, int reqAction, Serializable reqActionOption) {
            super();
            this.act = act;
            this.reqCode = reqCode;
            this.reqAction = reqAction;
            this.reqActionOption = reqActionOption;
        }

        @Override
        public void onPasswdNeeded(String email, String nickname, String profileImgUrl) {
            super.onPasswdNeeded(email, nickname, profileImgUrl);
            UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.AutoLoginFirstRunPassword, reqCode, reqAction, reqActionOption);
        }

        @Override
        public void onLoginSuccess(Member member) {
            super.onLoginSuccess(member);
            handleAutologinResultForStandalone(act, reqAction, reqActionOption);
        }

        @Override
        public void onAdultAuthRequired(Member member) {
            super.onAdultAuthRequired(member);
            UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.AutoLoginAdultAuth, reqCode, reqAction, reqActionOption);
        }

        @Override
        public void onMemberMergeNeeded(String email, String nickname, String profileImgUrl) {
            super.onMemberMergeNeeded(email, nickname, profileImgUrl);
            UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
        }

        @Override
        public void onFail(Throwable e) {
            super.onFail(e);
            
            // 1122005: message posting was requested
            if (reqAction == UIHelper.REQ_ACTION_SNSPOSTING) {
                // For action 1122005 the option is always the SnsPostingParams built in
                // openMessagePosting. The cast depends on that pairing. A failed auto login for
                // message posting is reported to the delegate, and no login dialog is opened.
                SnsPostingParams params = (SnsPostingParams) reqActionOption;
                delegate.onPostMessageFail(params.getSvc(), params.getBundle(), false);
            }
            else {
                UIHelper.openLoginDialogAfterAutoLogin(act, LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
            }
        }
    }

    /**
     * resume the action that was requested before auto login finished.
     */
    protected void handleAutologinResultForStandalone(Activity act, int reqAction, final Serializable reqActionOption) {
        // This is called only after a successful login, so each case calls the public entry point
        // again to open the requested screen. A reqAction not listed here is ignored.
        switch (reqAction) {
        case UIHelper.REQ_ACTION_DASHBOARD: // dashboard
            openDashboard(act, (TabId) reqActionOption);
            break;

        case UIHelper.REQ_ACTION_ACHIEVEMENT: // achievement
            openAchievement(act);
            break;

        case UIHelper.REQ_ACTION_LEADERBOARD: // leaderboard list
            openLeaderboard(act);
            break;

        case UIHelper.REQ_ACTION_LEADERBOARD_DIRECT: // single leaderboard
            // For action 1122004 the option is the boxed boardSrl passed by
            // openLeaderboard(Activity, long). A different option type here would throw
            // ClassCastException.
            openLeaderboard(act, (Long) reqActionOption);
            break;
        case UIHelper.REQ_ACTION_SNSPOSTING: // message posting
            SnsPostingParams param = (SnsPostingParams) reqActionOption;
            // The original request code is restored from the params, so the posting screen reports
            // to the same onActivityResult as it would have without the login detour.
            openMessagePosting(act, param.getSvc(), param.getBundle(), param.getReqCode());
            break;
        }
    }

    /**
     * set extra parameter to session key
     * 
     * @param value extra string
     */
    @Override
    public void setSessionExtraString(String value) {
        PPCore.getInstance().setSessionExtraString(value);
    }

    /**
     * get the current logged-in user info.
     *
     * @return the user object or null if not logged in
     */
    @Override
    public Member getMemberInfo() {
        return PPCore.getInstance().getLoginMember();
    }

    /**
     * get the member app info
     * 
     * @param callBack callback to set the receiving member app info or to handle the error
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callBack) {
        if(callBack == null) {
            callBack = new ApiCallbackAdapter<MemberAppInfo>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onGetMemberAppInfoFail(e);
                }
                @Override
                public void onSuccess(MemberAppInfo result) {
                    delegate.onGetMemberAppInfo(result);
                }
            };
        }
        return PPCore.getInstance().getMemberAppInfo(callBack);
    }

    /**
     * get list of ranks between friends of the current user.<br>
     * The rank is calculated between the current user's friends only,
     * so the same member can have a different rank for each user.<br>
     * paging setting makes paging easy.
     * 
     * @param param leaderboard condition
     * @param paging paging data with count, offset
     * @param callback callback to get response data and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listLeaderboardRankInFriends(final LeaderboardParam param, PagingParam paging, ApiCallback<Scores> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Scores>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListLeaderbodRankInFriendsFail(param, e);
                }
                @Override
                public void onSuccess(Scores result) {
                    delegate.onListLeaderbodRankInFriends(result);
                }
            };
        }
        // The caller's param object is modified here, and any app ID already in it is overwritten
        // with the configured one.
        param.setAppId(PPCore.getInstance().getConfig().appId);
        return PPCore.getInstance().listLeaderboardRankInFriends(callback, param, paging);
    }

    /**
     * @see #listLeaderboardRankInFriends(LeaderboardParam, PagingParam, ApiCallback)
     * 
     * @param param leaderboard condition
     * @param paging
     * @param callback
     */
    @Override
    public void listLeaderboardRankInGlobal(final LeaderboardParam param, PagingParam paging, ApiCallback<Scores> callback) {
        if(callback == null) {
            callback = new ApiCallbackAdapter<Scores>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListLeaderbodRankInGlobalFail(param, e);
                }
                @Override
                public void onSuccess(Scores result) {
                    delegate.onListLeaderbodRankInGlobal(result);
                }
            };
        }
        param.setAppId(PPCore.getInstance().getConfig().appId);
        PPCore.getInstance().listLeaderboardRankInGlobal(callback, param, paging);
    }

    /**
     * get the current logged-in user rank between friends only.
     * 
     * @param param leaderboard condition
     * @param size the number of items to receive
     * @param callback callback to get response data and handle a error which is occurred
     * @return false if client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listLeaderboardRankForMeInFriends(final LeaderboardParam param, long size, ApiCallback<List<Ranker>> callback) {
        if(callback == null) {
            callback = new ApiCallbackAdapter<List<Ranker>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListLeaderboardRankForMeInFriendsFail(param, e);
                }
                @Override
                public void onSuccess(List<Ranker> result) {
                    delegate.onListLeaderboardRankForMeInFriends(param, result);
                }
            };
        }
        param.setAppId(PPCore.getInstance().getConfig().appId);
        return PPCore.getInstance().listLeaderboardRankForMeInFriends(callback, param, size);
    }

    /**
     * @see #listLeaderboardRankForMeInFriends(LeaderboardParam, long, ApiCallback)
     * 
     * @param param
     * @param size
     * @param callback
     * @return
     */
    @Override
    public boolean listLeaderboardRankForMeInGlobal(final LeaderboardParam param, long size, ApiCallback<List<Ranker>> callback) {
        if(callback == null) {
            callback = new ApiCallbackAdapter<List<Ranker>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListLeaderboardRankForMeInGlobalFail(param, e);
                }
                @Override
                public void onSuccess(List<Ranker> result) {
                    delegate.onListLeaderboardRankForMeInGlobal(param, result);
                }
            };
        }
        param.setAppId(PPCore.getInstance().getConfig().appId);
        return PPCore.getInstance().listLeaderboardRankForMeInGlobal(callback, param, size);
    }

    /**
     * send current user's score.
     * 
     * @param param the score data can be one of specified type
     * @param callback callback to get response data and handle a error which is occurred
     * @return false if client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean submitScore(final ScorePostParam param, ApiCallback<ScorePostResult> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<ScorePostResult>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onSubmitScoreFail(param.boardSrl, e);
                }
                @Override
                public void onSuccess(ScorePostResult result) {
                    delegate.onSubmitScore(result);
                }
            };
        }
        return PPCore.getInstance().postScore(param, callback);
    }

    @Override
    public boolean postAchievementStatus(final long achievementId, final Status status, ApiCallback<Achievement> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Achievement>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onPostAchievementStatusFail(achievementId, e);
                }
                @Override
                public void onSuccess(Achievement result) {
                    delegate.onPostAchievementStatus(result);
                }
            };
        }
        return PPCore.getInstance().postAchivement(achievementId, status, callback);
    }

    /**
     * set the current user's area name.
     * 
     * @param areaName short name for area such as "seoul", "busan"
     */
    @Override
    public void setLocation(final String areaName) {
        PPCore.getInstance().setAreaName(areaName);
    }

    /**
     * get list of area provided by aldanex plus<br>
     * if districtId is 0, the city areas are returned<br>
     * if districtId is not 0, the sub areas of the given district are returned
     * 
     * @param districtId district id of city
     * @param callback to receive response data and handle a error which is occurred
     */
    @Override
    public void listArea(long districtId, ApiCallback<List<District>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<District>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListAreaFail(e);
                }
                @Override
                public void onSuccess(List<District> result) {
                    delegate.onListArea(result);
                }
            };
        }
        // An ID of 0 lists the top-level districts, and any other value lists the counties inside
        // that district.
        if (districtId == 0L)
            PPCore.getInstance().listDistrict(callback);
        else
            PPCore.getInstance().listCounty(callback, districtId);
    }

    /**
     * send message on sns
     * 
     * @param svc facebook or twitter
     * @param msg message to post
     */
    @Override
    public boolean postToSns(final SnsService svc, String msg, ApiCallback<SnsService> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<SnsService>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onPostToSnsFail(svc, e);
                }
                @Override
                public void onSuccess(SnsService result) {
                    delegate.onPostToSns(svc);
                }
            };
        }
        // The core reports a Boolean. It is discarded, and success is reported with the service
        // that was posted to.
        return PPCore.getInstance().writeOnSns(new ConvertingApiCallback<Boolean, SnsService>(callback) {
            @Override
            protected SnsService convert(Boolean unused) {
                return svc;
            }
        }, svc, msg);
    }

    /**
     * set delegate to PP
     * 
     * @param delegate
     */
    @Override
    public void setDelegate(PPDelegate delegate) {
        // A null argument keeps the current delegate.
        if (delegate != null)
            this.delegate = delegate;
        PPCore.getInstance().setStatusListener(this.delegate);
    }

    /**
     * check if user is logged-in
     * 
     * @return true  - user is logged-in
     * @return false - user is not logged-in
     */
    @Override
    public boolean isLogin() {
        return PPCore.getInstance().isLoggedIn();
    }

    /**
     * get the list of the current user's game friends.
     * 
     * @param paging paging data with count, offset
     * @param callback to receive response data and handle a error which is occurred
     * @return false
     *         client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listFriend(PagingParam paging, ApiCallback<PagingList<Friend>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<PagingList<Friend>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListFriendFail(e);
                }
                @Override
                public void onSuccess(PagingList<Friend> result) {
                    delegate.onListFriend(result);
                }
            };
        }
        return PPCore.getInstance().getGameFriendList(callback, -1, paging);
    }

    /**
     * get the current delegate.
     * if no delegate was given, the default delegate is returned.
     * 
     * @return current delegate
     */
    @Override
    public PPDelegate getDelegate() {
        return delegate;
    }

    /**
     * set window background image to give your styles
     * to login/membership related dialogs UI.
     * 
     * please note that the image should be inside assets folder.
     * 
     * @param imagePath the image asset path you need
     * @param mode to be used for tiling pattern
     */
    @Override
    public void setBgImage(String imagePath, BgTileMode mode) {
        dialogBgImagePath = imagePath;
        dialogBgTileMode = mode;
    }

    /**
     * get background image asset path
     * 
     * @return when not set, null is returned 
     */
    @Override
    public String getBgImageAssetPath() {
        return dialogBgImagePath;
    }

    /**
     * get window background tiling mode
     * 
     * @return when not set, {@link BgTileMode#Stretch} is returned 
     */
    @Override
    public BgTileMode getBgImageTileMode() {
        return dialogBgTileMode;
    }

    /**
     * check if {@code SnsService} is connected with the current user.
     * 
     * @param svc specify SnsService
     * @return true
     *         SnsService is connected
     * @return false
     *         SnsService is disconnected
     */
    @Override
    public boolean isSnsConnected(final SnsService svc) {
        return PPCore.getInstance().isSnsConnected(svc);
    }

    /**
     * get list of the products.
     * 
     * @param callback to receive response data and handle a error which is occurred
     */
    @Override
    public void listProducts(ApiCallback<List<AppProduct>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<AppProduct>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListProductsFail(e);
                }
                @Override
                public void onSuccess(List<AppProduct> result) {
                    delegate.onListProducts(result);
                }
            };
        }
        PPCore.getInstance().listProducts(callback);
    }

    /**
     * get list of the products filtered by product category
     * 
     * @param productCategory product category to filter product list
     * @param callback to receive response data and handle a error which is occurred
     */
    @Override
    public void listProductsByCategory(final String productCategory, ApiCallback<List<AppProduct>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<AppProduct>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListProductsByCategoryFail(productCategory, e);
                }
                @Override
                public void onSuccess(List<AppProduct> result) {
                    delegate.onListProductsByCategory(productCategory, result);
                }
            };
        }
        PPCore.getInstance().listProductsByCategory(productCategory, callback);
    }

    /**
     * get the detailed product description
     * 
     * @param productId product ID to get
     * @param callback to receive response data and handle a error which is occurred
     */
    @Override
    public void getProduct(final long productId, ApiCallback<AppProduct> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<AppProduct>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onGetProductFail(productId, e);
                }
                @Override
                public void onSuccess(AppProduct result) {
                    delegate.onGetProduct(result);
                }
            };
        }
        PPCore.getInstance().getProduct(productId, callback);
    }

    /**
     * get a list of the items the user bought.
     * 
     * @param callback to receive response data and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listInventoryItems(ApiCallback<Map<String, List<PurchaseResultLog>>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Map<String, List<PurchaseResultLog>>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListInventoryItemsFail(e);
                }
                @Override
                public void onSuccess(Map<String, List<PurchaseResultLog>> result) {
                    delegate.onListInventoryItems(result);
                }
            };
        }
        return PPCore.getInstance().listInventoryItems(callback);
    }

    /**
     * get list by type of the items the user bought
     * 
     * @param productLifeType item type to filter returning list
     * @param callback to receive response data and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listInventoryItemsByType(ProductLifeType productLifeType, ApiCallback<List<PurchaseResultLog>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<PurchaseResultLog>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListInventoryItemsByTypeFail(e);
                }
                @Override
                public void onSuccess(List<PurchaseResultLog> result) {
                    delegate.onListInventoryItemsByType(result);
                }
            };
        }
        return PPCore.getInstance().listInventoryItemsByType(productLifeType, callback);
    }

    /**
     * get transaction details
     * 
     * @param callback to receive response data and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listTransactions(ApiCallback<List<Payment>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<Payment>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListTransactionsFail(e);
                }
                @Override
                public void onSuccess(List<Payment> result) {
                    delegate.onListTransactions(result);
                }
            };
        }
        return PPCore.getInstance().listTransactions(callback);
    }

    /**
     * remove the item from item list the user bought
     * 
     * @param productId product ID to remove
     * @param buyId buy ID to remove
     * @param callback callback to get response data and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean consumeProduct(final long productId, long buyId, ApiCallback<PurchaseResultLog> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<PurchaseResultLog>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onConsumeProductFail(productId, e);
                }
                @Override
                public void onSuccess(PurchaseResultLog result) {
                    delegate.onConsumeProduct(result);
                }
            };
        }
        return PPCore.getInstance().consumeProduct(productId, buyId, callback);
    }

    /**
     * get list of the currency products.
     *
     * @param callback to receive response data and handle a error which is occurred
     */
    @Override
    public void listGameCurrencyProducts(ApiCallback<List<VaProduct>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<VaProduct>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListGameCurrencyProductsFail(e);
                }
                @Override
                public void onSuccess(List<VaProduct> result) {
                    delegate.onListGameCurrencyProducts(result);
                }
            };
        }
        PPCore.getInstance().listGameCurrencyProducts(callback);
    }

    /**
     * get list of the currency products filtered by product category.
     * 
     * @param productCategory product category to filter returning list
     * @param callback to receive response data and handle a error which is occurred
     */
    @Override
    public void listGameCurrencyProductsByCategory(final String productCategory, ApiCallback<List<VaProduct>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<VaProduct>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListGameCurrencyProductsByCategoryFail(productCategory, e);
                }
                @Override
                public void onSuccess(List<VaProduct> result) {
                    delegate.onListGameCurrencyProductsByCategory(productCategory, result);
                }
            };
        }
        PPCore.getInstance().listGameCurrencyProductsByCategory(productCategory, callback);
    }

    /**
     * get the detailed currency product description
     *
     * @param productId product id to get
     * @param callback to receive response data and handle a error which is occurred
     */
    @Override
    public void getGameCurrencyProduct(final long productId, ApiCallback<VaProduct> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<VaProduct>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onGetGameCurrencyProductFail(productId, e);
                }
                @Override
                public void onSuccess(VaProduct result) {
                    delegate.onGetGameCurrencyProduct(result);
                }
            };
        }
        PPCore.getInstance().getVaProduct(productId, callback);
    }

    /**
     * purchase a single product, possibly several of it.
     * 
     * @param accountId account id to use for this payment. can be one of currency account (cash, point, mileage)
     * @param productId product id to buy
     * @param amount the number of product's to buy
     * @param gameAuth corresponding gameauth
     * @param callback to receive response data and handle a error which is occurred
     * @return transaction id
     */
    @Override
    public String purchaseProductsSingleId(final long accountId,
                                           final long productId,
                                           final int amount,
                                           final String gameAuth,
                                           ApiCallback<List<PurchaseResultLog>> callback) {

        // The ID is created before the request so it can be returned synchronously and also passed
        // to the failure callback.
        final String tid = generateTransactionID();
        // amount > 1 uses the multi-amount core call. Any smaller amount, including 0 or a
        // negative value, takes the single-item call below.
        if (amount > 1) {
            if (callback == null) {
                callback = new ApiCallbackAdapter<List<PurchaseResultLog>>() {
                    @Override
                    public void onError(final Throwable e) {
                        delegate.onPurchaseProductsSingleIdFail(accountId, productId, amount, tid, gameAuth, e);
                    }
                    @Override
                    public void onSuccess(List<PurchaseResultLog> result) {
                        delegate.onPurchaseProductsSingleId(result);
                    }
                };
            }
            PPCore.getInstance().purchaseProductsSingleId(accountId,
                    productId, amount, tid, gameAuth, callback);
        }
        else {
            // a single purchase returns one log, which is wrapped into a list for the caller
            final ApiCallback<List<PurchaseResultLog>> callbackOrg = callback;
            // onPrepare and onAlreadyRunning are forwarded only when the caller gave a callback.
            // Without one, only errors and results reach the delegate.
            ApiCallback<PurchaseResultLog> callbackNew = new ApiCallbackAdapter<PurchaseResultLog>() {
                
                @Override
                public void onPrepare() {
                    if (callbackOrg != null)
                        callbackOrg.onPrepare();
                }
                
                @Override
                public void onError(Throwable e) {
                    if (callbackOrg != null) {
                        callbackOrg.onError(e);
                    }
                    else {
                        delegate.onPurchaseProductsSingleIdFail(accountId, productId, amount, tid, gameAuth, e);
                    }
                    
                }
                
                @Override
                public void onSuccess(PurchaseResultLog result) {
                    // The single-item path always delivers a list of exactly one log, so callers
                    // can treat both paths alike.
                    List<PurchaseResultLog> list = new ArrayList<PurchaseResultLog>();
                    list.add(result);
                    
                    if (callbackOrg != null) {
                        callbackOrg.onSuccess(list);
                    }
                    else {
                        delegate.onPurchaseProductsSingleId(list);
                    }
                }
                
                @Override
                public void onAlreadyRunning() {
                    if (callbackOrg != null) {
                        callbackOrg.onAlreadyRunning();
                    }
                }
            };
            
            PPCore.getInstance().purchaseProductsSingleId(accountId, productId, tid, gameAuth, callbackNew);
        }
        return tid;
    }

    /**
     * purchase multiple items at once by item id.
     * 
     * @param accountId account id to use for this payment. can be one of currency account (cash, point, mileage)
     * @param productIds array of product id to buy
     * @param callback to receive response data and handle a error which is occurred
     * @return transaction id
     */
    @Override
    public String purchaseProductsMultiId(final long accountId, final long productIds[], final String gameAuth,
            ApiCallback<List<PurchaseResultLog>> callback) {
        // The returned ID is the same one sent to the server and passed on failure, so it can
        // later be looked up with getTransaction.
        final String tid = generateTransactionID();
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<PurchaseResultLog>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onPurchaseProductsMultiIdFail(accountId, productIds, gameAuth, e);
                }
                @Override
                public void onSuccess(List<PurchaseResultLog> result) {
                    delegate.onPurchaseProductsMultiId(result);
                }
            };
        }
        PPCore.getInstance().purchaseProductsMultiId(accountId, productIds, tid, gameAuth, callback);
        return tid;
    }

    /**
     * deduct game currency(cash, point, mileage)
     * 
     * @param accountId game currency account to deduct from
     * @param cash cash amount to deduct
     * @param point point amount to deduct
     * @param mileage mileage amount to deduct
     * @param useReason the reason of the deduction
     * @param callback to receive response data and handle a error which is occurred
     * @return true client request start to be delivered to server
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean deductAccount(final long accountId, final long cash, final long point, final long mileage,
                                 final String useReason,
                                 ApiCallback<VaAccount> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<VaAccount>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onDeductAccountFail(accountId, cash, point, mileage, useReason, e);
                }
                @Override
                public void onSuccess(VaAccount result) {
                    delegate.onDeductAccount(result);
                }
            };
        }
        return PPCore.getInstance().deductAccount(callback, accountId, cash, point, mileage, useReason);
    }

    /**
     * get list of the user's currency accounts (cash, point, mileage)
     * 
     * @param callback to receive response data and handle a error which is occurred
     * @return true client request start to be delivered to server
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listAccounts(ApiCallback<List<VaAccount>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<VaAccount>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListAccountsFail(e);
                }
                @Override
                public void onSuccess(List<VaAccount> result) {
                    delegate.onListAccounts(result);
                }
            };
        }
        return PPCore.getInstance().listAccounts(callback);
    }

    /**
     * get the game currency charge history list
     * 
     * @param accountId ID of the specified game currency account. This value can be obtained by {@link #listAccounts(ApiCallback)}.
     * @param paging paging data with count, offset
     * @param callback to receive response data and handle a error which is occurred
     * @return true client request start to be delivered to server
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listGameCurrencyProductTransactions(long accountId, PagingParam paging, ApiCallback<PagingList<VaChargeHistory>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<PagingList<VaChargeHistory>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListGameCurrencyProductTransactionsFail(e);
                }
                @Override
                public void onSuccess(PagingList<VaChargeHistory> result) {
                    delegate.onListGameCurrencyProductTransactions(result);
                }
            };
        }
        return PPCore.getInstance().listGameCurrencyProductTransactions(accountId, paging, callback);
    }

    /**
     * open the payment screen for a game currency product.
     * 
     * @param act
     * @param productId product id to buy
     * @param requestCode the requestCode to use as a parameter of {@link Activity#startActivityForResult}
     * @return transaction id, or an empty string when not logged in
     */
    @Override
    public String openPurchaseGameCurrencyProduct(Activity act, long productId, int requestCode) {
        // An empty string means nothing was opened because no one is logged in, so callers must
        // check for it before tracking the ID.
        String openPurchase;
        if (!PPCore.getInstance().isLoggedIn()) {
            openPurchase =  "";
        }
        else {
            openPurchase = generateTransactionID();
            Intent i = new Intent(act, PPPaymentActivity.class);
            i.putExtra("WHITELABEL", true);
            i.putExtra("PRODUCT_TYPE", ProductType.VCASH);
            i.putExtra("PRODUCT_ID", productId);
            // The same ID goes to the payment screen and back to the caller, which ties the
            // screen's result to this call.
            i.putExtra("TID", openPurchase);

            act.startActivityForResult(i, requestCode);
            delegate.onBrareNoAppear(UIType.PAYMENT);
        }

        return openPurchase;
    }

    /**
     * open the payment screen for a product.
     * 
     * @param act
     * @param productId product id to buy
     * @param gameAuthKey corresponding gameauth
     * @param requestCode the requestCode to use as a parameter of {@link Activity#startActivityForResult}
     * @return transaction id, or an empty string when not logged in
     */
    @Override
    public String openPurchaseProduct(Activity act, long productId, String gameAuthKey, int requestCode) {
       String openPurchase;
        if (!PPCore.getInstance().isLoggedIn()) {
            openPurchase =  "";
        }
        else {
            openPurchase = generateTransactionID();
            Intent i = new Intent(act, PPPaymentActivity.class);
            i.putExtra("WHITELABEL", true);
            i.putExtra("PRODUCT_TYPE", ProductType.APP);
            i.putExtra("PRODUCT_ID", productId);
            i.putExtra("GAMEAUTH", gameAuthKey);
            i.putExtra("TID", openPurchase);

            act.startActivityForResult(i, requestCode);
            delegate.onBrareNoAppear(UIType.PAYMENT);
        }

        return openPurchase;
    }

    /**
     * open the payment screen for a product with a given transaction id.
     * 
     * @param transactionId for identifying the payment process
     * @param actAndroid
     * @param productId product id to buy
     * @param gameAuthKey corresponding gameauth
     * @param requestCode the requestCode to use as a parameter of {@link Activity#startActivityForResult}
     * @return transaction id
     *
     * @see #openPurchaseProduct(Activity, long, String, int)
     */
    public String openPurchaseProductInUnity(String transactionId, Activity actAndroid, long productId,
            String gameAuthKey, int requestCode) {
        // Unlike openPurchaseProduct, this method does not check login and does not generate an
        // ID. The caller's transactionId is used and returned unchanged.
        String openPurchase;

        openPurchase = transactionId;
        Intent i = new Intent(actAndroid, PPPaymentActivity.class);
        i.putExtra("WHITELABEL", true);
        i.putExtra("PRODUCT_TYPE", ProductType.APP);
        i.putExtra("PRODUCT_ID", productId);
        i.putExtra("GAMEAUTH", gameAuthKey);
        i.putExtra("TID", openPurchase);

        actAndroid.startActivityForResult(i, requestCode);
        delegate.onBrareNoAppear(UIType.PAYMENT);

        return openPurchase;
    }

    /**
     * open the payment screen for a currency product with a given transaction id.
     * 
     * @param transactionId for identifying the payment process
     * @param actAndroid
     * @param productId product id to buy
     * @param requestCode the requestCode to use as a parameter of {@link Activity#startActivityForResult}
     * @return transaction id
     *
     * @see #openPurchaseGameCurrencyProduct(Activity, long, int)
     */
    public String openPurchaseGameCurrencyProductInUnity(String transactionId, Activity actAndroid, long productId, int requestCode) {
        // There is no login check. The supplied transactionId is passed through and returned as
        // is.
        String openPurchase;
        
        openPurchase = transactionId;
        Intent i = new Intent(actAndroid, PPPaymentActivity.class);
        i.putExtra("WHITELABEL", true);
        i.putExtra("PRODUCT_TYPE", ProductType.VCASH);
        i.putExtra("PRODUCT_ID", productId);
        i.putExtra("TID", openPurchase);

        actAndroid.startActivityForResult(i, requestCode);
        delegate.onBrareNoAppear(UIType.PAYMENT);

        return openPurchase;
    }

    @Override
    public void initializePurchase(Map<String, Object> map) {
        // The map is kept by reference and returned as is by getPurchaseInitMap.
        purchaseInitMap = map;
    }

    public Map<String, Object> getPurchaseInitMap() {
        return purchaseInitMap;
    }

    /**
     * purchase a product on tstore
     *
     * @param act
     * @param storeInAppId
     *            in-app id of the store
     */
    @Override
    public void purchase(Activity act, String storeInAppId) {
        if (!PPCore.getInstance().isLoggedIn()) {
            Utility.Log.e("pplus", "you should log in brareno first, to use purchase method.");
        }
        else {
            Intent i = new Intent(act, PPPurchaseActivity.class);
            i.putExtra("INAPP_ID", storeInAppId);
            act.startActivity(i);
            delegate.onBrareNoAppear(UIType.PAYMENT);
        }
    }

    /**
     * This receives each Google Play setPurchaseProperties call with a running call index.
     */
    public static interface OnGameAuthSetListener {
        public void onGameAuthSetted(String transactionId, String gameAuth, int callIndex);
    }

    public void setAuthSetListener(OnGameAuthSetListener listener) {
        authSetListener = listener;
        // Setting a listener restarts the call index at 0.
        gameAuthCallIndex = 0;
    }

    /**
     * set game auth to finish the transaction.
     *
     * @param transactionId
     *            transaction id from onPurchase callback
     * @param gameAuth
     *            game auth value to finish the transaction
     */
    @Override
    public void setPurchaseProperties(final String transactionId, final String gameAuth) {
        Utility.Log.d("pplus", "call setPurchaseProperties : " + transactionId);

        // The work depends on the configured payment gateway. Any other gateway value does
        // nothing.
        switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
        case TSTORE:
            Map<String, String> transactionMap = Utility.getTransactionMap(transactionId);
            // A transaction ID without a stored map, or with an empty one, is silently ignored.
            if (transactionMap != null && transactionMap.size() > 0) {
                final String inappId = transactionMap.get("inapp_id");
                final String time = transactionMap.get("current_time");
                // Long.valueOf throws NumberFormatException when "current_time" is missing or not
                // numeric, and this happens before any server call.
                final long ltime = Long.valueOf(time);
                final String applicationId = transactionMap.get("application_id");
                String tid = transactionId;
                if (Utility.NEW_TEST_CASE == 3 && System.currentTimeMillis() % 2 == 0) {
                    Utility.Log.d("pplus2", "네트웍이 안좋군");
                    PPImpl.getInstance().getDelegate().incompletePurchase(inappId);
                    PPCore.getInstance().getHandler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Utility.Log.d("pplus", "retry incompletePurchase: ");
                            Log.d("pplus2", "retry incompletePurchase: ");
                            Utility.checkUnfinishedTransaction();
                        }
                    }, 10000);
                }
                else {
                    PPCore.getInstance().verifyTstore(inappId, transactionId, time, applicationId, gameAuth, new ApiCallbackAdapter<ProductModel>() {
                        @Override
                        public void onError(final Throwable e) {
                            Utility.Log.d("pplus", "verifyTstore onError: " + e.toString());
                            Log.d("pplus2", "verifyTstore onError: " + e.toString());
                            // on network errors the purchase is reported incomplete and retried after 10 seconds
                            if(!(e instanceof RequestFailException || e instanceof TimeoutException)) {
                                    // onFail
                                    if(e instanceof ApiFailException){
                                        // Failures that are not network or timeout errors are
                                        // final and go to onPurchaseFail with the stored purchase
                                        // time.
                                        PPImpl.getInstance().getDelegate().onPurchaseFail(inappId, ltime, e);
                                    } else {
                                        PPImpl.getInstance().getDelegate().onPurchaseFail(inappId, ltime, e);
                                    }
                            } else {
                                // On a network or timeout failure the delegate is first told the
                                // purchase is incomplete. Then unfinished transactions are
                                // rechecked 10000 ms later on the core handler.
                                PPImpl.getInstance().getDelegate().incompletePurchase(inappId);
                                PPCore.getInstance().getHandler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Utility.Log.d("pplus2", "retry incompletePurchase: ");
                                        Utility.checkUnfinishedTransaction();
                                    }
                                }, 10000);
                            }
                        }
        
                        @Override
                        public void onSuccess(ProductModel result) {
                            Utility.Log.d("pplus2", "verifyTstore onSuccess : " + inappId);
                            // Success reports the transaction ID that was passed in, together with
                            // the stored purchase time.
                            PPImpl.getInstance().getDelegate().onPurchase(inappId, tid, ltime, false);
                        }
                    });
                }
            }
            break;
        case GOOGLEPLAY:
            if (authSetListener != null) {
                // The postfix increment passes the current index and then advances it, so the
                // first call after setAuthSetListener gets 0, the next 1, and so on. Without a
                // listener the call is dropped and the index does not move.
                authSetListener.onGameAuthSetted(transactionId, gameAuth, gameAuthCallIndex++);
            }
            break;
        }
    };

    /**
     * open the payment screen for a PP product(currency or item).
     * 
     * @param act
     * @param productId product id to buy
     * @param inAppId in-app id of the store
     * @param productType currency or item
     * @param gameAuthKey corresponding gameauth
     * @param requestCode the requestCode to use as a parameter of {@link Activity#startActivityForResult}
     * @param toMemberId target member Id at gifting scenario
     * @return transaction id, or an empty string when not logged in
     */
    @Override
    public String openPurchase(Activity act, long productId, String inAppId, ProductType productType, String gameAuthKey, int requestCode, long toMemberId) {
        String openPurchase;
        if (!PPCore.getInstance().isLoggedIn()) {
            openPurchase =  "";
        }
        else {
            openPurchase = generateTransactionID();
            Intent i = new Intent(act, PPPaymentActivity.class);
            i.putExtra("WHITELABEL", true);
            i.putExtra("PRODUCT_TYPE", productType);
            i.putExtra("PRODUCT_ID", productId);
            i.putExtra("GAMEAUTH", gameAuthKey);
            i.putExtra("INAPP_ID", inAppId);
            i.putExtra("TID", openPurchase);
            i.putExtra("TO_MEMBER_ID", toMemberId);

            act.startActivityForResult(i, requestCode);
            delegate.onBrareNoAppear(UIType.PAYMENT);
        }

        return openPurchase;
    }

    /**
     * open the payment screen for a PP product(currency or item) with a given transaction id.
     * 
     * @param transactionId for identifying the payment process
     * @param act
     * @param productId product id to buy
     * @param inAppId in-app id of the store
     * @param productType currency or item
     * @param gameAuthKey corresponding gameauth
     * @param requestCode the requestCode to use as a parameter of {@link Activity#startActivityForResult}
     * @param toMemberId target member Id at gifting scenario
     * @return transaction id
     */
    public String openPurchaseInUnity(String transactionId, Activity act, long productId, String inAppId, ProductType productType, String gameAuthKey, int requestCode, long toMemberId) {
        String openPurchase;
        
        openPurchase = transactionId;
        Intent i = new Intent(act, PPPaymentActivity.class);
        i.putExtra("WHITELABEL", true);
        i.putExtra("PRODUCT_TYPE", productType);
        i.putExtra("PRODUCT_ID", productId);
        i.putExtra("GAMEAUTH", gameAuthKey);
        i.putExtra("INAPP_ID", inAppId);
        i.putExtra("TID", openPurchase);
        i.putExtra("TO_MEMBER_ID", toMemberId);

        act.startActivityForResult(i, requestCode);
        delegate.onBrareNoAppear(UIType.PAYMENT);

        return openPurchase;
    }

    /**
     * finalize purchase.
     *
     * @param transactionId
     *        This is received from onPurchase call of PPDelegate
     */
    @Override
    public void finishPurchase(String transactionId) {
        switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
        case TSTORE:
            // The local record is removed before the server finalize call, and a payFinalize error
            // is only logged. A failed finalize therefore leaves no local record behind.
            Utility.removeTransaction(transactionId);
            PPCore.getInstance().payFinalize(new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(Throwable e) {
                    Utility.Log.d("pplus", "payFinalize onError: " + e.toString());
                }
                @Override
                public void onSuccess(Boolean result) {
                    Utility.Log.d("pplus", "payFinalize onSuccess: " + result.toString());
                }
                },
                transactionId);
            break;
        case GOOGLEPLAY:
            // A null transaction ID skips the confirmation request.
            if (transactionId != null)
                startBillingServiceForAction("com.brareno.sample.billing.CONFIRM_NOTIFICATION", transactionId);
            break;
        }
    }

    @Override
    public void restoreCompletedPurchases(Activity act) {
        // act is not used. The service is started from the core context.
        startBillingServiceForAction("com.brareno.sample.billing.RESTORE_TRANSACTIONS", null);
    }

    private void startBillingServiceForAction(String action, String transactionId) {
        Context context = PPCore.getInstance().getCtx();
        try {
            // The billing service is looked up by name, so this class still loads without the
            // Google Play payment jar. In that case the action is only logged and nothing is
            // started.
            Class clz = Class.forName("com.brareno.ui.billing.googleplay.BillingService");
            Intent intent = new Intent(context, clz);
            intent.setAction(action);
            if (transactionId != null)
                intent.putExtra("notification_id", transactionId);
            context.startService(intent);            
        } catch (ClassNotFoundException e) {
            Log.e("pplus", "Failed to load GooglePlay payment classes: do you include pp_googlePayment.jar to the project classpath?");
        }
    }

    /**
     * get a list of incomplete transactions
     * 
     * @param callback
     *            to receive a list of incomplete transactions and handle a error that might be occurred
     * @return false
     *         client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listIncompleteTransactions(ApiCallback<List<Payment>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<Payment>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListIncompleteTransactionsFail(e);
                }
                @Override
                public void onSuccess(List<Payment> result) {
                    delegate.onListIncompleteTransactions(result);
                }
            };
        }
        return PPCore.getInstance().listIncompleteTransactions(callback);
    }

    /**
     * complete incomplete transaction
     * 
     * @param callback
     *            to set the receiving transaction completion result(true or false) and handle a error that might be occurred
     * @param transactionId
     *            The transaction id of incomplete transaction that will be completed.
     *            This can be obtained by {@link #listIncompleteTransactions(ApiCallback)}
     * @param gameAuthKey corresponding gameauth
     * @return false
     *         client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean completeTransaction(ApiCallback<Boolean> callback, final String transactionId, String gameAuthKey) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onCompleteTransactionFail(transactionId, e);
                }
                @Override
                public void onSuccess(Boolean result) {
                    delegate.onCompleteTransaction(transactionId, result);
                }
            };
        }
        return PPCore.getInstance().completeTransaction(callback, transactionId, gameAuthKey);
    }

    /**
     * get a transaction
     * 
     * @param callback
     *            callback to set the receiving Payment or to handle the error
     * @param transactionId
     *            The transaction ID of transaction that will be retrieved.
     *            This can be obtained by {@link #listIncompleteTransactions(ApiCallback)} or {@link #purchaseProductsSingleId(long, long, int, String, ApiCallback)} or {@link #purchaseProductsMultiId(long, long[], String, ApiCallback)}
     * @return false
     *         client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean getTransaction(ApiCallback<Payment> callback, final String transactionId) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Payment>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onGetTransactionFail(transactionId, e);
                }
                @Override
                public void onSuccess(Payment result) {
                    delegate.onGetTransaction(transactionId, result);
                }
            };
        }
        return PPCore.getInstance().getTransaction(callback, transactionId);
    }

    /**
     * save key and value to local or brareno server where the data is selected
     * 
     * @param type server or local 
     * @param key key of value to save
     * @param data value to save
     * @param callback to set whether saving succeeded and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean saveValueToStorage(final StorageType type, final String key, final String data, ApiCallback<Boolean> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onSaveValueToStorageFail(type, key, data, e);
                }
                @Override
                public void onSuccess(Boolean result) {
                    delegate.onSaveValueToStorage(type, key);
                }
            };
        }
        return PPCore.getInstance().saveValueToStorage(key, data, type, callback);
    }

    /**
     * get value of corresponding key from local or brareno server where the data is selected
     * 
     * @param type server or local
     * @param id member id to get
     * @param key key to get
     * @param callback to get response data (value) from key or handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean getValueFromStorage(final StorageType type, final long id, final String key, ApiCallback<Storage> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Storage>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onGetValueFromStorageFail(type, id, key, e);
                }
                @Override
                public void onSuccess(Storage result) {
                    // Only the stored string is passed to the delegate, not the Storage object.
                    delegate.onGetValueFromStorage(type, id, key, result.data);
                }
            };
        }
        return PPCore.getInstance().getValueFromStorage(type, id, key, callback);
    }

    /**
     * get all keys of user data from local or brareno server where the data is selected
     * 
     * @param type server or local
     * @param callback to get response data (keys) of user data and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listKeysFromStorage(final StorageType type, ApiCallback<List<String>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<String>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListKeysFromStorageFail(type, e);
                }
                @Override
                public void onSuccess(List<String> result) {
                    delegate.onListKeysFromStorage(result);
                }
            };
        }
        return PPCore.getInstance().listKeysFromStorage(type, callback);
    }

    /**
     * display promotion banner; if a keyword is given, the banner matching it
     * 
     * @param keyword
     * @param act
     * @return true if displaying promotion banner was succeed
     */
    @Override
    public boolean openPromotionBanner(String keyword, Activity act) {
        boolean result = true;

        List<AppBanner> appBannerList = PPCore.getInstance().getPromotionBannerList();
        // A null or empty cached banner list returns false without starting any screen.
        if (appBannerList == null || appBannerList.size() == 0)
            result = false;
        else {
            Intent i = new Intent(act, PPPromotionBanner.class);

            if (keyword != null && keyword.length() > 0){
                // A non-empty keyword opens only the matching banner. A negative index means there
                // is no match, and the method returns false without starting anything.
                int targetId = UIHelper.getKeywordBannerIdx(keyword);
                if (targetId >= 0){
                    i.putExtra("APPBANNER_IDX", targetId);
                    act.startActivity(i);
                } else {
                    result = false;
                }
            }
            else {
                act.startActivity(i);
            }
        }

        return result;
    }

    /**
     * display promotion banner as a text
     * 
     * @param keyword
     * @param act
     * @return true if displaying promotion banner was succeed
     */
    @Override
    public boolean openPromotionTextBanner(String keyword, Activity act) {
        return UIHelper.openPromotionTextBanner(keyword, act);
    }

    /**
     * get the list of promotion banner's
     * 
     * @param callback
     */
    @Override
    public void listPromotionBanners(ApiCallback<List<AppBanner>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<AppBanner>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListPromotionBannersFail(e);
                }
                @Override
                public void onSuccess(List<AppBanner> result) {
                    delegate.onListPromotionBanners(result);
                }
            };
        }
        PPCore.getInstance().listPromotionBanners(callback);
    }

    /**
     * get a list of member info by member Id lists
     * 
     * @param memberId an array of member Id to get list of member infos
     * @param callback to get response data (member infos) and handle a error which is occurred
     * @return false client request is preprocessed and can't be delivered to server
     */
    @Override
    public boolean listMembers(final long[] memberId, ApiCallback<List<MemberInfo>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<MemberInfo>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListMembersFail(memberId, e);
                }
                @Override
                public void onSuccess(List<MemberInfo> result) {
                    delegate.onListMembers(result);
                }
            };
        }
        return PPCore.getInstance().listMembers(memberId, callback);
    }

    @Override
    public boolean searchMembers(final String keyword, final SearchMembersOption opt, final long start, final long size, long appId, boolean includeFriends, ApiCallback<PagingList<MemberInfo>> callback) {
        // An empty keyword returns false and sends no request. A null keyword throws
        // NullPointerException here.
        if (keyword.equals("")) {
            return false;
        }
        else {
            if (callback == null) {
                callback = new ApiCallback<PagingList<MemberInfo>>() {
                    @Override
                    public void onPrepare() { }

                    @Override
                    public void onError(Throwable e) {
                        delegate.onSearchMembersFail(keyword, opt, start, size, e);
                    }

                    @Override
                    public void onSuccess(PagingList<MemberInfo> result) {
                        delegate.onSearchMembers(result);
                    }

                    @Override
                    public void onAlreadyRunning() { }

                };
            }
            
            // The core call takes the friends flag as an int, 1 to include friends and 0 to
            // exclude them.
            int friend = 0;
            if (includeFriends) {
                friend = 1;
            }

            // start and size are wrapped into a PagingParam for the core call.
            PagingParam paging = new PagingParam(start, size);

            return PPCore.getInstance().searchMembers(callback, keyword, opt.option, paging, appId, friend);
        }
    }

    /**
     * unregister C2DM device
     * 
     * @param callback
     */
    @Override
    public boolean unregisterDevice(ApiCallback<Boolean> callback) {
        if(callback == null) {
            callback = new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onUnregisterDeviceFail(e);
                }
                @Override
                public void onSuccess(Boolean result) {
                    delegate.onUnregisterDevice(result);
                }
            };
        }
        return PPCore.getInstance().unregisterDevice(callback);
    }

    /**
     * get quest from quest list
     */
    @Override
    public boolean getQuest(final long questId, ApiCallback<Quest> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Quest>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onGetQuestFail(questId, e);
                }
                @Override
                public void onSuccess(Quest result) {
                    delegate.onGetQuest(questId, result);
                }
            };
        }
        return PPCore.getInstance().getQuest(questId, callback);
    }

    /**
     * get list of quest group
     */
    @Override
    public boolean listQuestgroups(ApiCallback<List<QuestGroup>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<QuestGroup>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListQuestgroupsFail(e);
                }
                @Override
                public void onSuccess(List<QuestGroup> result) {
                    delegate.onListQuestgroups(result);
                }
            };
        }
        return PPCore.getInstance().listQuestgroups(callback);
    }

    /**
     * get list of quest which specified questgroup containing member
     */
    @Override
    public boolean listQuests(final Long questgroupId, final QuestRepeatType repeatType, final QuestCompleteType completeType, ApiCallback<List<Quest>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<Quest>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListQuestsFail(e);
                }
                @Override
                public void onSuccess(List<Quest> result) {
                    delegate.onListQuests(result);
                }
            };
        }
        return PPCore.getInstance().listQuests(questgroupId, repeatType, completeType, callback);
    }

    /**
     * complete quest
     */
    @Override
    public boolean completeQuest(final long questId, final QuestCompleteType completeType, final long amount, String gameAuth, ApiCallback<Quest> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Quest>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onCompleteQuestFail(questId, completeType, amount, e);
                }
                @Override
                public void onSuccess(Quest result) {
                    delegate.onCompleteQuest(questId, completeType, amount, result);
                }
            };
        }
        return PPCore.getInstance().completeQuest(questId, completeType, amount, gameAuth, callback);
    }

    /**
     * complete quests
     */
    @Override
    public boolean completeQuests(final long[] questIds, final QuestCompleteType completeType, final long amount, String gameAuth, ApiCallback<List<Quest>> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<List<Quest>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onCompleteQuestsFail(questIds, completeType, amount, e);
                }
                @Override
                public void onSuccess(List<Quest> result) {
                    delegate.onCompleteQuests(questIds, completeType, amount, result);
                }
            };
        }
        return PPCore.getInstance().completeQuests(questIds, completeType, amount, gameAuth, callback);
    }

    /**
     * get list of notice
     * 
     * @param callback
     * @param paging
     */
    @Override
    public void listNotices(ApiCallback<PagingList<Notice>> callback, PagingParam paging) {
        if (callback == null) {
            callback = new ApiCallback<PagingList<Notice>>() {
                @Override
                public void onPrepare() { }

                @Override
                public void onError(Throwable e) {
                    delegate.onListNoticesFail(e);
                }

                @Override
                public void onSuccess(PagingList<Notice> result) {
                    delegate.onListNotices(result);
                }

                @Override
                public void onAlreadyRunning() { }

            };
        }
        PPCore.getInstance().listNotices(callback, paging);
    }

    /**
     * get detail of notice by noticeId
     * 
     * @param callback
     * @param noticeId id of the notice, or -1 for the most recent one
     */
    @Override
    public void getNotice(ApiCallback<Notice> callback, final long noticeId) {
        if (callback == null) {
            callback = new ApiCallback<Notice>() {
                @Override
                public void onPrepare() { }

                @Override
                public void onError(Throwable e) {
                    delegate.onGetNoticeFail(noticeId, e);
                }

                @Override
                public void onSuccess(Notice result) {
                    delegate.onGetNotice(result);
                }

                @Override
                public void onAlreadyRunning() { }

            };
        }

        // -1 asks for the most recent notice through the "@recent" path value. Any other ID is
        // sent as its decimal string, for example 42 becomes "42".
        String param = "" + noticeId;
        if (noticeId == -1)
            param = "@recent";
        PPCore.getInstance().getNotice(callback, param);
    }

    /**
     * display sdk version. this function will be used for debug mode
     * 
     * @param value
     */
    @Override
    public void displaySDKVersion(boolean value) {
        UIHelper.displaySDKVersion(value);
    }

    // toast banner queue 타입 초기화
    private void setQueueTypeMap() {
        ExtendedToastQueueHelper.getInstance().setQueueTypes(2);
    }

    /**
     * update the display state of the promotion toast banner
     * 
     * @param type ToastBannerType
     * @param state ToastBannerState
     */
    @Override
    public void updateToastBannerDisplayState(final int type, final int state) {
        ExtendedToastQueueHelper.getInstance().updateToastBannerDisplayState(delegate, type, state);
    }

    @Override
    public void setMopAppId(String mopAppId) {
        PPCore.getInstance().setMopAppId(mopAppId);
    }

    @Override
    public void registerProductOfTstore(ApiCallback<AppProduct> callback, String tstoreAppId, String brareNoProductId, String payId, String tid) {
        PPCore.getInstance().registerProductOfTstore(callback, tstoreAppId, brareNoProductId, payId, tid);
    }

    @Override
    public void registerGameCurrencyProductOfTstore(ApiCallback<VaProduct> callback, String tstoreAppId, String brareNoProductId, String payId, String tid,
            long toMemberId) {
        PPCore.getInstance().registerGameCurrencyProductOfTstore(callback, tstoreAppId, brareNoProductId, payId, tid, toMemberId);
    }

    @Override
    public String getGeneratedTransactionID() {
        // Each call creates a new ID, so two calls never return the same value.
        return generateTransactionID();
    }

    @Override
    public String purchaseGameCurrencyProduct(ApiCallback<VaProduct> callback, final long productId, final long toMemberId) {
        // The ID is returned at once and also passed to both delegate callbacks.
        final String tid = generateTransactionID();
        if (callback == null) {
            callback = new ApiCallbackAdapter<VaProduct>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onPurchaseGameCurrencyProductFail(productId, tid, toMemberId, e);
                }
                @Override
                public void onSuccess(VaProduct result) {
                    delegate.onPurchaseGameCurrencyProduct(productId, tid, toMemberId);
                }
            };
        }
        PPCore.getInstance().purchaseGameCurrencyProduct(callback, productId, tid, toMemberId);
        return tid;
    }

    @Override
    public void listMissions(ApiCallback<PagingList<Mission>> callback, PagingParam paging) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<PagingList<Mission>>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onListMissionsFail(e);
                }
                @Override
                public void onSuccess(PagingList<Mission> result) {
                    delegate.onListMissions(result);
                }
            };
        }
        PPCore.getInstance().listMissions(callback, paging);
    }


    @Override
    public void showToastBanner(EnumSet<ToastBannerType> bannerType) {
        // A null argument is stored as an empty set, so UIHelper.showedToastBanner is never null
        // after this call.
        if (bannerType == null)
            UIHelper.showedToastBanner = EnumSet.noneOf(ToastBannerType.class);
        else
            UIHelper.showedToastBanner = bannerType;
    }

    /**
     * open a screen that shows message posting.
     * 
     * @param act activity to start the screen
     * @param svc sns type
     * @param bundle  info bundle
     * @param reqCode received by {@link Activity#onActivityResult}
     */
    @Override
    public void openMessagePosting(Activity act, SnsService svc, SnsBundle bundle, int reqCode) {
        if (!PPCore.getInstance().isLoggedIn()) {
            // When the user is not logged in, the arguments are packed into a serializable
            // SnsPostingParams so the posting screen can be reopened with them after auto login.
            SnsPostingParams params = new SnsPostingParams();
            params.setSvc(svc);
            params.setBundle(bundle);
            params.setReqCode(reqCode);
            
            autoLogin(act, -1, UIHelper.REQ_ACTION_SNSPOSTING, params);
        } else {

            Intent intent = new Intent(act, SnsPostingController.class);

            // The service is passed by enum name, not as the enum value.
            intent.putExtra("svc", svc.name());
            intent.putExtra("bundle", bundle);
            act.startActivityForResult(intent, reqCode);
        }
    }

    /**
     * get info of the first purchase of the nonConsumable type<br>
     * <br>
     * 
     * <b>Requirement:</b> <br>
     * - This API finds only Non-Consumable products.
     * 
     * @param productId product ID
     * @param callback callback to get TRUE or FALSE and handle a error which is occurred
     */
    @Override
    public void firstPurchaseOfNonconsumable(final long productId, ApiCallback<Boolean> callback) {
        if (callback == null) {
            callback = new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onFirstPurchaseOfNonconsumableFail(productId, e);
                }
                @Override
                public void onSuccess(Boolean result) {
                    delegate.onFirstPurchaseOfNonconsumable(productId, result);
                }
            };
        }
        PPCore.getInstance().firstPurchaseOfNonconsumable(productId, callback);
    }

    /**
     * register device token for push notification
     * 
     * @param regiId registration id of the device
     * @param callback callback to get TRUE or FALSE and handle a error which is occurred
     */
    @Override
    public void registerDeviceTokenToPushServer(String regiId, ApiCallback<Boolean> callback) {
        if(callback == null) {
            callback = new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onRegisterDeviceTokenToPushServerFail(regiId);
                }
                @Override
                public void onSuccess(final Boolean result) {
                    delegate.onRegisterDeviceTokenToPushServer();
                }
            };
        }
        PPCore.getInstance().registerC2DM(regiId, callback);
    }

    /**
     * unregister device token from push notification server
     * 
     * @param callback callback to get TRUE or FALSE and handle a error which is occurred
     */
    @Override
    public void unregisterDeviceTokenToPushServer(ApiCallback<Boolean> callback) {
        if(callback == null) {
            callback = new ApiCallbackAdapter<Boolean>() {
                @Override
                public void onError(final Throwable e) {
                    delegate.onUnregisterDeviceTokenToPushServerFail();
                }
                @Override
                public void onSuccess(final Boolean result) {
                    // Only the default callback also unregisters the device from GCM locally. A
                    // caller-supplied callback leaves the local registration in place.
                    GCMRegistrar.unregister(PPCore.getInstance().getCtx());
                    delegate.onUnregisterDeviceTokenToPushServer();
                }
            };
        }
        PPCore.getInstance().unRegisterC2DM(callback);
    }

    @Override
    public void startGCMService(Context context) {
        // Registration is skipped when no GCM sender ID is configured.
        if(TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId)) {
            Log.v("pplus", "GCM: senderID is null");
            return;
        } else {
            // On API level 15 and lower, registration proceeds only if the device has an account
            // of type "com.google".
            if(Build.VERSION.SDK_INT <= 15) {
                boolean isSetGoogleAccount = false;
                AccountManager am = AccountManager.get(context);
                Account[] accounts = am.getAccounts();

                for (Account account : accounts) {
                    if (account.type.equalsIgnoreCase("com.google")) {
                        isSetGoogleAccount = true;
                        break;
                    }
                }

                if(isSetGoogleAccount == false) {
                    Log.v("pplus", "GCM: this device is not set google account");
                    return;
                }

                doGCMService(context);
                return;
            } else {
                doGCMService(context);
                return;
            }
        }
    }

    /**
     * The sender ID check is repeated because this method is public and can be called without
     * startGCMService.
     */
    public void doGCMService(Context context) {
        if(TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId)) {
            Log.v("pplus", "GCM: if you want use GCM, set Sender ID");
        }
        else {
            try {
                // checkDevice throws UnsupportedOperationException and checkManifest throws
                // IllegalStateException. Both are caught below and only logged.
                GCMRegistrar.checkDevice(context);
                GCMRegistrar.checkManifest(context);
                
                String regId = GCMRegistrar.getRegistrationId(context);
                // GCMRegistrar returns an empty string when the device holds no registration ID.
                // Only then is a new GCM registration started.
                if (regId.equals("")) {
                    String gcmSenderId = PPCore.getInstance().getConfig().optionalConfig.gcmSenderId;
                    GCMRegistrar.register(context, gcmSenderId);
                } else {
                    Log.v("pplus", "GCM: Already registered");
                    // An existing registration ID is sent to the push server again on every call,
                    // using the default delegate callbacks.
                    registerDeviceTokenToPushServer(GCMRegistrar.getRegistrationId(context), null);
                }
            } catch (UnsupportedOperationException e){
                Log.v("pplus", "GCM: Check Device");
            } catch (IllegalStateException e) {
                Log.v("pplus", "GCM: Check Manifest");
            } catch (Throwable e) {
                Log.v("pplus", "GCM: do you include GCM jar to the project classpath?");
            }
        }
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /*
     * result of the last autoLogin() call
     */
    private enum AutoLoginResult {
        /**
         * NOT_TRIED is both the start state and the state after a finished result has been
         * reported. ONGOING lasts from autoLogin() until one of the callbacks arrives.
         */
        NOT_TRIED,
        OK,
        ONGOING,
        ERR_ADULT_AUTH,
        ERR_PASSWD_NEEDED,
        ERR_FAIL,
        ERR_MEMBER_MERGE,
    };

}
