/*
 * Callbacks for status changes: logout, a new profile image or nickname, updated member info, and
 * an SNS service becoming connected or disconnected.
 */
package com.brareno.core;

import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;

public interface PPStatusListener {
	
	public void onLogout();
	
	public void onProfileImageChanged();
	
	public void onNicknameChanged ( final String nickname );
	
	public void onMemberInfoChanged ( final Member member );
	
	public void onSnsConnectStatusChanged ( final SnsService snsService, final boolean connected );
}
