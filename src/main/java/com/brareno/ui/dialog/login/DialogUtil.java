/*
 * Builds the extras Intents that feed the member merge screens, for either email or SNS
 * credentials, and provides login callbacks for PPDialog screens. On success, a callback stops the
 * screen's loading state, sets its result and finishes it. The external-login variant takes the
 * Member out of a RegisterResult and hands it to the same handling.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPDialog;

public class DialogUtil {
	
    /**
     * The password travels under the "ETC" key.
     */
    public static Intent createMemberMergeIntent(String email, String passwd, String nickName) {
        Intent data = new Intent();
        data.putExtra("EMAIL", email);
        data.putExtra("ETC", passwd);
        data.putExtra("MEMBER_NAME", nickName);
        
        return data;
    }
    
    /**
     * snsCd is the service name as a string; SnsPostingController passes svc.name().
     */
    public static Intent createMemberMergeSNSIntent(String nickName, String snsCd, String accessToken, String accessTokenSecret) {
        Intent data = new Intent();
        data.putExtra("SNS", snsCd);
        data.putExtra("SNS_LOGIN_TOKEN", accessToken);
        data.putExtra("SNS_LOGIN_TOKEN_SECRET", accessTokenSecret);
        data.putExtra("MEMBER_NAME", nickName);
        
        return data;
    }
    

    static class DialogLoginCallback extends ApiCallbackAdapter<Member>{
        
        PPDialog act = null;
        public DialogLoginCallback(PPDialog act) {
            this.act = act;
        }

        @Override
        public void onSuccess(Member result) {
            this.act.stopLoading();
            // The delegate's onLogin fires only when no adult authentication is pending; the
            // dialog finishes in both cases.
            if(PPCore.getInstance().isRequireAdultAuth()) {
                // adult authentication is still required
                act.setResult(17);
            } else {
                PPImpl.getInstance().getDelegate().onLogin(result);
                act.setResult(Activity.RESULT_OK);
            }
            act.finish();
        }
    }
    
    /**
     * Wraps DialogLoginCallback so that external login shares the same success handling.
     */
    static class DialogLoginCallbackExtern extends ApiCallbackAdapter<RegisterResult>{
        DialogLoginCallback loginCallback;
        public DialogLoginCallbackExtern(PPDialog act) {
            loginCallback = new DialogLoginCallback(act);
        }
        
        @Override
        public void onSuccess(RegisterResult result) {
            
            loginCallback.onSuccess(result.getMember());
        }
    }
}
