/*
 * Collects a member, access token, registered member id and app list; only the member and the apps
 * have getters.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * What a sign-up or an external login gives the UI, built from the LoginResult.
 */
public class RegisterResult {

	private Member member;
	private String accessToken;
	private long regMemberId;
	private ArrayList<App> apps;

	public RegisterResult() {
	}

	public RegisterResult(Member member) {
		this.member = member;
	}

	public Member getMember() {
		return member;
	}

	public ArrayList<App> getApps() {
		return apps;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setRegMemberId(long regMemberId) {
		this.regMemberId = regMemberId;
	}

	public void setApps(List<App> apps) {
		// Copies into a new ArrayList, so later changes to the caller's list don't reach it; null
		// stays null.
		this.apps = apps == null ? null : new ArrayList<App>(apps);
	}
}
