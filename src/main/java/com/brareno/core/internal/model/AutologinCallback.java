package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Outcomes of an automatic login. onPasswdNeeded and onMemberMergeNeeded carry the account's
 * email, nickname and profile image from the server's error params (each may be null).
 */
public interface AutologinCallback {

	void onLoginSuccess(Member member);

	void onAdultAuthRequired(Member member);

	void onPasswdNeeded(String email, String nickname, String profileImgUrl);

	void onMemberMergeNeeded(String email, String nickname, String profileImgUrl);

	void onFail(Throwable e);
}
