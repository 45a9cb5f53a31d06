package com.brareno.ui.dialog.login;

/**
 * The member that auto login found on its first run, shown while the password is asked for.
 */
class FirstRunMemberInfo {
	final String email;
	final String nickname;
	final String profileImageUrl;

	FirstRunMemberInfo(String email, String nickname, String profileImageUrl) {
		this.email = email;
		this.nickname = nickname;
		this.profileImageUrl = profileImageUrl;
	}
}
