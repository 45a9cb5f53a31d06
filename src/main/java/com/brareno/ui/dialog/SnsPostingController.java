/*
 * Runs the flow that posts a message to the SNS service named by the "svc" extra, first making
 * sure a token and secret are on hand. Anonymous members, and members whose service is not yet
 * connected, go through a registration screen that returns the token; connected members reuse the
 * stored one. After the post screen returns OK, anonymous members are logged in externally with
 * that token, while connected members get an FB token registered on the server. If external login
 * reports that a merge is required, a merge confirmation screen runs and login is retried in merge
 * mode. Every final outcome is reported to the delegate, and the activity ends through
 * setActvityResult.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.activity.PPPostOnSns;
import com.brareno.ui.dialog.login.DialogUtil;
import com.brareno.ui.dialog.login.LoginControllerDataStore;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.dialog.login.PPMemberMergeConfirm;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

public class SnsPostingController extends PPBaseActivity {
    /**
     * Request codes tell onActivityResult which child screen returned; REQ_CODE_MERGE and
     * DIAG_LOADING share 999 without clashing, because request codes and dialog ids are separate
     * namespaces.
     */
    public final static int         REQ_CODE_REGISTRATION   = 100;
    public final static int         REQ_CODE_FB_POST        = 200;
    public final static int         REQ_CODE_TW_UPDATE      = 300;
    public final static int         REQ_CODE_MERGE          = 999;
    /**
     * Sent as the "SNS_OPEN_POSTING" extra to choose the view the login screen opens; TWT
     * registration sends "Y" or "N" instead.
     */
    public final static String      BUNDLE_VIEW_SIGNUP      = "signup";
    public final static String      BUNDLE_VIEW_POST        = "post";

    private final int               DIAG_LOADING            = 999;

    /**
     * Shared by onCreate, onActivityResult and the API callbacks; token and tokenSecret come
     * either from the stored connection or from the registration screen's result, and are
     * forwarded to every later step.
     */
    private SnsService              svc;
    private SnsBundle               bundle;
    private String                  token                   = null;
    private String                  tokenSecret             = null;

    /**
     * Stays true unless onCreate finds a non-anonymous member; it decides whether a successful
     * post ends in external login or in token registration.
     */
    private boolean                 isAnonymous             = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PPImpl.getInstance().getDelegate().onOpenMessagePostingView();

        // Enum.valueOf throws if the extra is missing or matches no constant name.
        svc = SnsService.valueOf(getIntent().getStringExtra("svc"));
        bundle = (SnsBundle)getIntent().getSerializableExtra("bundle");

        if (PPImpl.getInstance().getMemberInfo().getAnonymousYn() == YN.Y) {
            openRegistrationDialog();
        } else {
            isAnonymous = false;
            if (!PPImpl.getInstance().isSnsConnected(svc)) {
                openRegistrationDialog();
            } else {
                // Element 0 holds the token and element 1 holds the secret.
                String[] token = PPCore.getInstance().getSnsConnectionToken(svc);
                this.token = token[0];
                this.tokenSecret = token[1];

                openPostDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK and RESULT_CANCELED are handled; any other result code just reaches
        // super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_REGISTRATION) {
                token = data.getStringExtra("SNS_LOGIN_TOKEN");
                tokenSecret = data.getStringExtra("SNS_LOGIN_TOKEN_SECRET");

                // An anonymous member's token is not registered here; doExternLogin uses it once
                // the post succeeds.
                if (!isAnonymous) {
                    registrationSnsToken();
                }

                // The post screen opens right after registration starts, without waiting for its
                // callback.
                openPostDialog();
            } else if (requestCode == REQ_CODE_FB_POST) {
                doExtraWork();
            } else if (requestCode == REQ_CODE_TW_UPDATE) {
                doExtraWork();
            } else if (requestCode == REQ_CODE_MERGE) {
                // The user confirmed the merge, so external login is retried with isMerge set to
                // true.
                doExternLogin(true);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The merge screen is only reached after a post returned OK, so declining the merge
            // still reports the message as posted.
            if (requestCode == REQ_CODE_MERGE) {
                PPImpl.getInstance().getDelegate().onPostMessage();
                setActvityResult(Activity.RESULT_OK);
            } else {
                // Defaults to false when no data Intent comes back.
                boolean isCancel = false;
                if (data != null) {
                    isCancel = data.getBooleanExtra("sns_cancel", false);
                }
                PPImpl.getInstance().getDelegate().onPostMessageFail(svc, bundle, isCancel);
                setActvityResult(Activity.RESULT_CANCELED);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openRegistrationDialog() {
        if (svc == SnsService.TWT) {
            Intent i = new Intent(this, PPTwtLogin.class);
            i.putExtra("SNS", svc);
            // For TWT, the anonymity flag goes into the extra; for FB, the signup view name is
            // sent.
            i.putExtra("SNS_OPEN_POSTING", isAnonymous ? "Y" : "N");
            startActivityForResult(i, REQ_CODE_REGISTRATION);
        } else if (svc == SnsService.FB) {
            Intent i = new Intent(this, PPFbLogin.class);
            i.putExtra("SNS", svc);
            i.putExtra("SNS_OPEN_POSTING", BUNDLE_VIEW_SIGNUP);
            startActivityForResult(i, REQ_CODE_REGISTRATION);
        }
    }
    
    /**
     * FB posts through PPFbLogin, which gets the whole bundle; TWT posts through PPPostOnSns,
     * which gets only the bundle's message under "ETC".
     */
    private void openPostDialog() {
        if (svc == SnsService.FB) {
            Intent intent = new Intent(this, PPFbLogin.class);
            intent.putExtra("SNS_LOGIN_TOKEN", token);
            intent.putExtra("SNS_LOGIN_TOKEN_SECRET", tokenSecret);
            intent.putExtra("bundle", bundle);
            intent.putExtra("SNS_OPEN_POSTING", BUNDLE_VIEW_POST);
            startActivityForResult(intent, REQ_CODE_FB_POST);
        } else if (svc == SnsService.TWT) {
            Intent intent = new Intent(this, PPPostOnSns.class);
            intent.putExtra("SNS", svc);
            intent.putExtra("SNS_LOGIN_TOKEN", token);
            intent.putExtra("SNS_LOGIN_TOKEN_SECRET", tokenSecret);
            intent.putExtra("SNS_OPEN_POSTING", BUNDLE_VIEW_POST);
            intent.putExtra("ETC", bundle.getMessage());
            startActivityForResult(intent, REQ_CODE_TW_UPDATE);
        }
    }

    /**
     * Runs once the post screen returns OK.
     */
    private void doExtraWork() {
        if (isAnonymous) {
            doExternLogin(false);
        } else {
            // Only FB tokens are registered at this point.
            if (svc == SnsService.FB) {
                registrationSnsToken();
            }

            // Success is reported and the activity finishes at once, without waiting for the
            // registration callback.
            PPImpl.getInstance().getDelegate().onPostMessage();
            setActvityResult(Activity.RESULT_OK);
        }
    }

    /**
     * Sends svc, token and secret to the server; on success they are stored as the connection, so
     * a later onCreate takes the connected path; on error the activity finishes with
     * RESULT_CANCELED.
     */
    private void registrationSnsToken() {
        PPCore.getInstance().registerSnsToken(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onPrepare() {
                showDialog(DIAG_LOADING);
            };

            @Override
            public void onError(Throwable e) {
                removeDialog(DIAG_LOADING);
                setActvityResult(Activity.RESULT_CANCELED);
            }

            @Override
            public void onSuccess(Boolean result) {
                removeDialog(DIAG_LOADING);
                // set connected token info
                PPCore.getInstance().setSnsConnectionInfo(svc, token, tokenSecret);
            };
        }, new SnsServiceToken(svc, token, tokenSecret));
    }

    /**
     * isMerge is false on the first attempt and true only after the user confirms a merge.
     */
    private void doExternLogin(boolean isMerge) {
        PPCore.getInstance().externLogin(new ApiCallback<RegisterResult>() {
            @Override
            public void onAlreadyRunning() {}

            @Override
            public void onPrepare() {
                showDialog(DIAG_LOADING);
            }

            @Override
            public void onError(Throwable e) {
                ApiFailException ae = (ApiFailException)e;
                // On a merge-required error, the apps from the error params are stored for the
                // merge screens, and the confirmation screen opens with the nickname and SNS
                // credentials; its result comes back under REQ_CODE_MERGE.
                if (ae.resultCode == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
                    removeDialog(DIAG_LOADING);
                    LoginControllerDataStore.saveMergedApps(ae.errorParams.get("apps"));
                    Intent i = new Intent(SnsPostingController.this, PPMemberMergeConfirm.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("FLOW", MembershipProcessController.LoginFlow.Merge);
                    i.putExtras(DialogUtil.createMemberMergeSNSIntent(ae.errorParams.get("nickname").toString(), svc.name(), token, tokenSecret));
                    startActivityForResult(i, REQ_CODE_MERGE);
                } else {
                    removeDialog(DIAG_LOADING);
                    setActvityResult(Activity.RESULT_CANCELED);
                }
            }

            @Override
            public void onSuccess(RegisterResult result) {
                removeDialog(DIAG_LOADING);
                PPImpl.getInstance().getDelegate().onPostMessage();
                setActvityResult(Activity.RESULT_OK);
            }
            
        }, svc.name(), token, tokenSecret, isMerge);
    }

    /**
     * The result carries an empty Intent, and the activity always finishes, so every final path
     * ends here.
     */
    private void setActvityResult(int result) {
        Intent i = new Intent();
        setResult(result, i);
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIAG_LOADING:
            dialog = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_progress"));
            break;
        }
        
        return dialog;
    }
}
